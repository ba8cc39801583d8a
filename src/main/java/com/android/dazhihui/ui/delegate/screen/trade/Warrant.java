/*
 * Screen for entering a warrant exercise order. The user picks a securities account in a spinner,
 * types a six-character code, a count and a price, and confirms in a dialog. A complete code
 * starts a chain of trade queries. handleResponse reads each reply and fills in the name, price
 * and available quantity, and may change the account selection. Which chain runs depends on the
 * TYPE extra (0 or 2) and on market and account flags. Each request is kept in its own field so a
 * reply can be matched by identity, while pendingRequest holds the function code that
 * handleTimeout reports. For type 2, editing the count schedules a delayed tax query through the
 * handler.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;

import com.android.dazhihui.R;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.TradeLogin;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.List;

public class Warrant extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
	/**
	 * handleResponse compares requests by reference, and each query replaces its field, so a late
	 * reply to an older request of the same kind matches no branch and is ignored.
	 */
	private TradeRequest entrustRequest;//委托交易
	private TradeRequest availableRequest;//查询可兑换数量
	private TradeRequest positionRequest;//查询可行权数量
	private TradeRequest listRequest;//代码信息查询
	private TradeRequest deliveryRequest;//查询行权价格
	private TradeRequest taxRequest;//应缴税额计算
	private TradeRequest submitRequest;//独立权证行权委托

	/**
	 * Message 1 is the tax query that the count watcher posts with a delay. Each edit removes any
	 * pending message first, so only the last edit within two seconds leads to a query.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				queryTax();
			}
		}
	};

	private String stockCode = "";// 代码
	private EditText codeEdit;// 代码
	private EditText priceEdit;// 价格
	private EditText countEdit;// 数量
	private EditText nameEdit;// 名称
	private EditText availableEdit;// 可行权
	private EditText taxEdit;// 应缴税额
	private TableRow taxRow;// 应缴税额

	private Spinner spinner;// 证券账号
	private DzhHeader header;

	private String[] accountInfo;
	private String branchNo;
	/**
	 * Price carried from the code query or the delivery query into queryPosition; it starts empty.
	 */
	private String fundAvailable = "";

	private int selectedIndex;
	/**
	 * Function code of the last request that set it: 11102, 11110 or 12020. It is reset to -1 by
	 * any response or timeout, and handleTimeout turns it into a message.
	 */
	private int pendingRequest = -1;
	/**
	 * Accounts offered in the spinner. Column 0 is matched against the reply's account type,
	 * column 1 is the shown label and column 2 is tested for "1".
	 */
	private String[][] warrantTypes = null;// 证券账号列表
	//交易类型(0：认购权证行权，2：独立认沽权证行权)
	private int type = 0;

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.trade_warrant);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// Defaults to 0 when the extra is absent; only 0 and 2 select a submit path in the
			// confirm dialog.
			type = bundle.getInt("TYPE", 0);
		}
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);

		// Under this market flag, accounts whose column 0 is 9, 10, 17 or 21 are left out. Indexes
		// are collected first so the array can be sized exactly; for example, types 1, 9, 2, 21, 3
		// keep three accounts.
		if(AppConfig.getMarketFlag()==8617) {
			List<Integer> indexs = new ArrayList<Integer>();
			for (int i = 0; i < TradeSession.accounts.length; i++) {
				String[] strings = TradeSession.accounts[i];
				if (!"9".equals(strings[0]) && !"10".equals(strings[0])) {
					if (!"17".equals(strings[0]) && !"21".equals(strings[0])) {
						indexs.add(i);
					}
				}
			}
			warrantTypes = new String[indexs.size()][];
			for (int i = 0; i < indexs.size(); i++) {
				warrantTypes[i] = TradeSession.accounts[indexs.get(i)];
			}
		} else {
			warrantTypes = TradeSession.accounts;
		}
		// Spinner positions map one to one onto warrantTypes indexes, which getSelectedWarrant and
		// handleResponse rely on.
		String[] items = new String[warrantTypes.length];
		for (int i = 0; i < items.length; i++) {
			items[i] = warrantTypes[i][1];
		}
		ArrayAdapter<String> aa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner = (Spinner) findViewById(R.id.warrant_spinner1);
		spinner.setVisibility(View.VISIBLE);
		spinner.setAdapter(aa);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedIndex = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		Button confirmBtn = (Button) findViewById(R.id.warrant_btn);
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checks run in order and only the first failure is shown. For example, a
				// five-character code with a count gives the six-character message, and the price
				// is checked only after the code and count pass.
				if(codeEdit.getText().length()==0 || countEdit.getText().length()==0){
					showMessage("　　行权代码、数量都必须填写。");
				}else if(codeEdit.getText().length()!=6){
					showMessage("　　行权代码须为完整 6 位。");
				}else if(priceEdit.getText().length()==0){
					showMessage("　　请输入行权价格。");
				}else {
					showConfirmDialog();
				}
			}
		});

		codeEdit = (EditText) findViewById(R.id.warrant_et1);// 代码
		priceEdit = (EditText) findViewById(R.id.warrant_et2);// 价格
		countEdit = (EditText) findViewById(R.id.warrant_et3);// 数量
		nameEdit = (EditText) findViewById(R.id.warrant_et4);// 名称
		availableEdit = (EditText) findViewById(R.id.warrant_et5);// 可行权
		// Only type 2 shows the tax row and watches the count. For other types taxEdit stays null,
		// which is why every clearing method tests it.
		if (type == 2) {
			taxRow = (TableRow) findViewById(R.id.tableRow_tax);
			taxEdit = (EditText) findViewById(R.id.warrant_et6);// 应缴税额
			taxRow.setVisibility(View.VISIBLE);
			countEdit.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String code = codeEdit.getText().toString();
					// Tax is requested only when a full six-character code is present and the
					// count is not empty.
					if (!TextUtils.isEmpty(code) && code.length() == 6) {
						if(s.length() > 0) {
							// 停止输入 2 秒后再计算应缴税额
							handler.removeMessages(1);
							handler.sendEmptyMessageDelayed(1, 2000);
						}
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}

		// The length filter caps the code at six characters, so the watcher below never sees more
		// than six.
		codeEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		nameEdit.setFocusable(false);
		availableEdit.setFocusable(false);
		codeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Reaching six characters starts the code query. Any shorter text, including a
				// deletion, clears branchNo and the filled-in fields, so values from a previous
				// code do not carry over.
				if (s.length() == 6) {
					stockCode = s.toString();
					queryWarrantList();
				} else {
					branchNo = null;
					priceEdit.setText("");
					nameEdit.setText("");
					availableEdit.setText("");
					if (taxEdit != null) {
						taxEdit.setText("");
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void showConfirmDialog(){
		// getSelectedItem returns the account label taken from column 1.
		String dialogMessage = "账号：" + spinner.getSelectedItem() + "\n" + "代码：" + codeEdit.getText().toString()
				+ "\n" + "名称：" + nameEdit.getText().toString() + "\n" + "价格："
				+ priceEdit.getText().toString() + "\n" + "数量：" + countEdit.getText().toString();
		if(type==2){
			dialogMessage += "\n" + "应缴税额：" + taxEdit.getText().toString();
		}
		CommonDialog dialog = new CommonDialog();
		dialog.setMessage("是否行权?");
		dialog.setContentText(dialogMessage);
		dialog.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener() {

			@Override
			public void onListener() {
				// Type 0 submits through submitEntrust (function 12020) and type 2 through
				// submitOrder (function 22002).
				if(type == 0){
					submitEntrust();
				}else if(type == 2){
					submitOrder();
				}
			}
		});
		dialog.setCancelButton(getString(R.string.cancel), new CommonDialog.DialogListener() {

			@Override
			public void onListener(){
				// Cancelling clears only the count and tax, so the code, name and price stay for
				// another attempt.
				clearAmount();
			}
		});
		dialog.showDialog(this);
	}

	private void clearAmount(){
		countEdit.setText("");
		if(taxEdit!=null){
			taxEdit.setText("");
		}
	}

	private void clearInputs() {
		codeEdit.setText("");
		priceEdit.setText("");
		countEdit.setText("");
		nameEdit.setText("");
		availableEdit.setText("");
		if(taxEdit!=null){
			taxEdit.setText("");
		}
	}

	private String[] getSelectedWarrant() {
		// For an ArrayAdapter the item id equals the position. When the list is empty, two blank
		// fields are returned so callers can still read indexes 0 and 1.
		int selectedIndex = (int) spinner.getSelectedItemId();
		if (warrantTypes.length == 0) {
			return new String[] { "", "" };
		}
		return warrantTypes[selectedIndex];
	}

	/**
	 * 股票信息查询
	 */
	public void queryWarrantList() {
		pendingRequest = 11102;
		// Only this query and queryPosition send stockCode, which the code watcher sets; the other
		// requests read codeEdit directly.
		byte[] content = TradeSession.createQuery("11102").put("1003", "0").put("1036", stockCode).build();
		Packet packet = new Packet(content);
		Packet[] packets = { packet };
		listRequest = new TradeRequest(packets);
		registRequestListener(listRequest);
		sendRequest(listRequest, true);
	}

	/**
	 * 查询行权价格
	 */
	public void queryDelivery() {
		// Used for type 0 when TradeSession.accountType is 1. Its reply sets the price and then
		// always leads on to queryPosition.
		accountInfo = getSelectedWarrant();
		QueryResult qr = TradeSession.createQuery("12444").put("1021", accountInfo[0]).put("1019", accountInfo[1]).put("1036", codeEdit
				.getText().toString());
		Packet packet = new Packet(qr.build());
		Packet[] packets = { packet };
		deliveryRequest = new TradeRequest(packets);
		registRequestListener(deliveryRequest);
		sendRequest(deliveryRequest, true);
	}

	/**
	 * 查询可行权数量
	 */
	public void queryPosition() {
		pendingRequest = 11110;
		accountInfo = getSelectedWarrant();
		// A null branchNo is sent as "0" and a null fundAvailable as an empty string.
		QueryResult qr = TradeSession.createQuery("11110").put("1021", accountInfo[0]).put("1019", accountInfo[1]).put("1003",
				branchNo == null ? "0" : branchNo).put("1036", stockCode).put("1041",
				fundAvailable == null ? "" : fundAvailable).put("1026", "12").put("1078", "0").put("1247", "0");
		Packet packet = new Packet(qr.build());
		Packet[] packets = { packet };
		positionRequest = new TradeRequest(packets);
		registRequestListener(positionRequest);
		sendRequest(positionRequest, true);
	}

	/**
	 * 委托交易
	 */
	public void submitEntrust() {
		pendingRequest = 12020;
		accountInfo = getSelectedWarrant();
		String stockCode = codeEdit.getText().toString();
		String price = priceEdit.getText().toString();
		String amount = countEdit.getText().toString();
		QueryResult qr = TradeSession.createQuery("12020")
				.put("1021", accountInfo[0])
				.put("1019", accountInfo[1])
				.put("1003", branchNo == null ? "0" : branchNo)
				.put("1036", stockCode)
				.put("1041", price)
				.put("1040", amount);
		Packet packet = new Packet(qr.build());
		Packet[] packets = { packet };
		entrustRequest = new TradeRequest(packets);
		registRequestListener(entrustRequest);
		sendRequest(entrustRequest, true);
	}

	/**
	 * 应缴税额计算
	 */
	public void queryTax() {
		accountInfo = getSelectedWarrant();
		// This runs from the handler after the delay and reads the count at that moment, so the
		// value left when typing stopped is the one taxed.
		String amount = countEdit.getText().toString();
		String stockCode = codeEdit.getText().toString();
		QueryResult qr = TradeSession.createQuery("22000").put("1036", stockCode).put("1021", accountInfo[0]).put("1040", amount)
				.put("1552", "").put("2315", 0);
		Packet packet = new Packet(qr.build());
		Packet[] packets = { packet };
		taxRequest = new TradeRequest(packets);
		registRequestListener(taxRequest);
		sendRequest(taxRequest, false);
	}

	/**
	 * 独立权证行权委托
	 */
	public void submitOrder() {
		accountInfo = getSelectedWarrant();
		String stockCode = codeEdit.getText().toString();
		String count = countEdit.getText().toString();
		String price = priceEdit.getText().toString();
		QueryResult qr = TradeSession.createQuery("22002").put("1021", accountInfo[0]).put("1019", accountInfo[1]).put("1036",
				stockCode).put("1040", count).put("1041", price).put("1552", "").put("1003", TextUtils.isEmpty(branchNo)?"0":branchNo ).put("2315", 0);
		Packet packet = new Packet(qr.build());
		Packet[] packets = { packet };
		submitRequest = new TradeRequest(packets);
		registRequestListener(submitRequest);
		sendRequest(submitRequest, true);
	}

	/**
	 * 查询可兑换数量
	 */
	public void queryAvailable() {
		accountInfo = getSelectedWarrant();
		String stockCode = codeEdit.getText().toString();
		QueryResult qr = TradeSession.createQuery("22008").put("1021", accountInfo[0]).put("1019", accountInfo[1]).put("1036",
				stockCode).put("1552", "").put("2315", 0);
		Packet packet = new Packet(qr.build());
		Packet[] packets = { packet };
		availableRequest = new TradeRequest(packets);
		registRequestListener(availableRequest);
		sendRequest(availableRequest, true);
	}

	@Override
	public void handleResponse(Request2 request, Response2 response) {
		super.handleResponse(request, response);
		// Cleared first so a later timeout does not report a request that has already answered.
		pendingRequest = -1;
		TradeResponse tradeResponse = (TradeResponse) response;
		Packet packet = tradeResponse.getPacket();
		// A reply without a packet is dropped silently, except for the type 0 order. There the
		// outcome is unknown, so the user is told to check today's orders.
		if (packet == null) {
			if (request == this.entrustRequest) {
				showMessage("　　网络连接异常，请查询今日委托，检查本次委托是否提交成功。");
			}
			return;
		}
		QueryResult qr = QueryResult.parse(packet.getData());
		if (request == listRequest) {
			if (!qr.isSuccess()) {
				showMessage(qr.getMessage());
				return;
			}
			if (qr.getRowCount() == 0) {
				return;
			}
			// The first row's account type picks the spinner entry. Each matching account becomes
			// the selection, and the loop stops at the first match whose column 2 is "1". For
			// example, matches at 1 and 3 with flags "0" and "1" end on 3, and if no match has "1"
			// the last match wins.
			String accountType = qr.getString(0, "1021");
			int stockTypeCount = warrantTypes.length;
			for (int i = 0; i < stockTypeCount; i++) {
				if (warrantTypes[i][0].equals(accountType)) {// 匹配账号类型
					String enabled = warrantTypes[i][2];
					if (enabled != null && enabled.equals("1")) {
						spinner.setSelection(i);
						break;
					} else {
						spinner.setSelection(i);
					}
				}
			}

			branchNo = qr.getString(0, "1003");
			nameEdit.setText(qr.getString(0, "1037"));
			// For type 0 the chain is as follows. With market flag 8647 it goes straight to
			// queryPosition. Otherwise, if accountType is 1, queryDelivery gets the price and then
			// calls queryPosition. In all other cases the price comes from this reply before
			// queryPosition runs. Type 2 calls queryAvailable instead.
			if(type == 0){//认购
				if(AppConfig.getMarketFlag()==8647){
					queryPosition();
					return;
				}
				if (TradeSession.accountType == 1) {
					queryDelivery();
					return;
				}
				String availableWarrant = qr.getString(0, "1181");
				// Field 1181 is used when it parses above zero, and field 1178 otherwise; for
				// example, "0.00" falls back to 1178.
				if(Functions.toFloat(availableWarrant) > 0){
					fundAvailable = availableWarrant;
				} else {
					fundAvailable = qr.getString(0, "1178");
				}
				priceEdit.setText(fundAvailable);
				queryPosition();
			}else if(type == 2){
				queryAvailable();
			}
			
		} else if (request == this.taxRequest) {
			if (!qr.isSuccess()) {
				showMessage(qr.getMessage());
			} else if (qr.getRowCount() > 0) {
				taxEdit.setText(qr.getString(0, "3249"));
			}
		} else if(request == this.submitRequest){
			// The inputs are cleared whether or not the order succeeded.
			clearInputs();
			if (qr.isSuccess()) {
				showMessage("　　委托请求提交成功。合同号为：" + qr.getString(0, "1042"), true);
			} else {
				showMessage(qr.getMessage());
			}
		}else if(request == this.availableRequest){
			if (!qr.isSuccess()) {
				showMessage(qr.getMessage());
			} else if (qr.getRowCount() > 0) {
				priceEdit.setText(qr.getString(0, "2294"));
				nameEdit.setText(qr.getString(0, "1037"));
				availableEdit.setText(qr.getString(0, "1462"));
			}
			
		} else if (request == positionRequest) {
			// With no rows, the available field is emptied and the price and selection stay as
			// they were.
			if (qr.getRowCount() == 0) {
				availableEdit.setText("");
			} else {
				availableEdit.setText(qr.getString(0, "1061"));
				String selectedStockType = qr.getString(0, "1019");// 1019
				if (AppConfig.getMarketFlag()==8647) {
					String price = qr.getString(0, "2294");
					priceEdit.setText(price==null?"":price);
				}
				// If the reply names an account label other than the current selection, the
				// spinner moves to the first entry with that label; with no match it stays put.
				if(selectedStockType != null){
					if (warrantTypes.length > 0 && !selectedStockType.equals(warrantTypes[(int) spinner
							.getSelectedItemId()][1])) {
						// 选中返回的账号
						for (int i = 0; i < warrantTypes.length; i++) {
							if (selectedStockType.equals(warrantTypes[i][1])) {
								spinner.setSelection(i);
								break;
							}
						}
					}
				}
			}
		} else if(request == entrustRequest){
			clearInputs();
			if (qr.isSuccess()) {
				showMessage("　　委托请求提交成功。合同号为：" + qr.getString(0, "1042"), true);
			} else {
				showMessage(qr.getMessage());
			}
		}else if(request == deliveryRequest){
			if (qr.isSuccess()) {
				fundAvailable = qr.getString(0, "1041");
				priceEdit.setText(fundAvailable);
			} else {
				showMessage(qr.getMessage());
			}
			// Called even when the price query fails, so the available quantity is still fetched.
			queryPosition();
		}
	}

	public void onTabChanged(int index) {
	}

	@Override
	public void handleTimeout(Request2 request) {
		getLoadingDialog().dismiss();
		// Only the code query, the position query and the type 0 order show a message; any other
		// timeout just closes the loading dialog.
		switch (pendingRequest) {
			case 11102://代码信息查询
			case 11110://查询可行权数量
				showMessage("网络中断，请设置网络连接");
				break;
			case 12020:
				showMessage("请求超时，请查看转账查询，确认是否成功提交 ");
				break;
			default:break;
		}
		pendingRequest = -1;
	}

	public void showMessage(final String message) {
		// The message is posted to the UI thread, so callers on any thread can use this method.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Warrant.super.showMessage(message);
			}
		});
	}

	@Override
	public void setHeader(DzhHeader header) {
		this.header = header;
	}

	@Override
	protected void applyTheme(ScreenState screenState) {
		super.applyTheme(screenState);
		header.refresh();
	}

	@Override
	public boolean onHeaderButtonClick(View v) {
		// Tag 0 closes the screen; any other tag does nothing and returns false.
		int id = ((Integer) v.getTag()).intValue();
		switch (id) {
		case 0:
			finish();
			break;
		}
		return false;
	}

	@Override
	public void configureHeader(Context ctx, DzhHeader.HeaderConfig config) {
		config.style = 40;
		// The title depends on type: 0 uses the warrant menu string and any other value the
		// independent one.
		config.title = getResources().getString(type == 0?R.string.TradeMenu_Warrant:R.string.TradeMenu_Independent);
		config.listener = this;
	}

}
