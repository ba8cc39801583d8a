/*
 * Gathers the funds of a customer's secondary fund accounts into the main account. init binds the
 * views and sends query 12092. handleResponse keeps rows whose currency field is "0", picks the
 * active row as the main account (or the first row if none is active), and sums the other
 * same-currency accounts' withdrawable or available funds according to BankState.defaultBankType.
 * The confirm button opens a dialog whose confirm action sends request 12100 and clears the
 * password. pendingRequestId records the request in flight so the back key can warn while a merge
 * is outstanding.
 */
package com.android.dazhihui.ui.delegate.screen.bank;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.bank.BankState.BankAccountInfo;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * <strong>资金归集页面</strong>
 */
public class BankCapitalMerge extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener,
	DzhHeader.HeaderCallback {

	
	/**
	 * 是否获得了主账号
	 */
	private boolean hasAccount = false;
	
	/**
	 * 资金账号
	 */
	private String accountNo;
	/**
	 * 银行名称
	 */
	private String accountName;
	
	/**
	 * 币种
	 */
	private String moneyType;
	
	/**
	 * 可转资金
	 */
	private double totalAmount;
	
	/**
	 * Display name of moneyType, set only when the account query is answered; used in the spinner
	 * and the confirm dialog.
	 */
	private String currencyName; // 币种名称

	/**
	 * Shows the target account as "account(bank name)", filled by handleResponse.
	 */
	EditText accountEdit; // 归集账号
	
	/**
	 * Holds the summed transferable amount formatted to two decimals.
	 */
	EditText validAmountEdit; // 可转资金
	
	EditText passwordEdit; // 资金密码

	Spinner moneySpinner; // 币种

	Button confirmButton; // 确认

	/**
	 * Opens the merge detail list through openMergeDetail.
	 */
	Button detailButton;
	

	/**
	 * 顶部标题栏
	 */
	private DzhHeader header;
	
	/**
	 * 查询请求
	 */
	private TradeRequest queryRequest;
	
	/**
	 * 资金归集请求
	 */
	private TradeRequest mergeRequest;
	
	/**
	 * 待处理请求的ID
	 */
	private int pendingRequestId = -1;
	
	/**
	 * 保存获得的资金账号数据
	 */
	private ArrayList<BankAccountInfo> accountList;

	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.trade_capital_merge);
		
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);
		
		accountEdit = (EditText) findViewById(R.id.et_account);
		
		validAmountEdit = (EditText) findViewById(R.id.et_valid_amount);
		
		confirmButton = (Button) findViewById(R.id.btn_confirm);
		detailButton = (Button) findViewById(R.id.btn_detail);
		
		moneySpinner = (Spinner) findViewById(R.id.spinner_money_type);
		
		passwordEdit = (EditText) findViewById(R.id.et_valid_pass);
		
		confirmButton.setOnClickListener(new ButtonClickListener());
		detailButton.setOnClickListener(new ButtonClickListener());
		
		// When BankState.loaded is false the password cannot be typed, and confirmMerge then skips
		// its empty-password check.
		if (!BankState.loaded) {
			passwordEdit.setHint("无需填写");
			passwordEdit.setFocusable(false);
		}
		
		// Created before the query is sent so handleResponse can append to it.
		accountList = new ArrayList<BankState.BankAccountInfo>();
		
		queryAccounts();
	}
	
	/**
	 * 查询资金账号信息的请求
	 */
	private void queryAccounts() {
		// Stores the function code so onKeyDown knows which request is pending; handleResponse
		// resets it to -1.
		pendingRequestId = 12092;
		
		QueryResult tr = TradeSession.createQuery("12092");
		Packet pack = new Packet(tr.build());
		queryRequest = new TradeRequest(new Packet[] { pack });
		registRequestListener(queryRequest);
		sendRequest(queryRequest, true);
	}
	
	/**
	 * 确认资金归集的请求
	 */
	private void submitMerge() {
		// accountNo is null until the query response has chosen an account, so confirming earlier
		// sends nothing.
		if (accountNo != null) {
			pendingRequestId = 12100;
			// Sends the target account (1406), its currency (1028) and the typed fund password
			// (1031).
			QueryResult tr = TradeSession.createQuery("12100")
				.put("1406", accountNo)
				.put("1028", moneyType)
				.put("1031", passwordEdit.getText().toString());

			Packet pack = new Packet(tr.build());
			mergeRequest = new TradeRequest(new Packet[] { pack });
			registRequestListener(mergeRequest);
			sendRequest(mergeRequest, true);
		}
	}
	
	/**
	 * 打开资金归集明细
	 */
	public void openMergeDetail() {
		Bundle mBundle = new Bundle();
		// The detail screen is opened with query code 12092, mark type 1 and the detail title
		// string.
		mBundle.putInt("id_Mark", 12092);
		mBundle.putInt("mark_type", 1);
		mBundle.putString("name_Mark", getResources().getString(R.string.HZ_ZJZHMX));
		startScreen(BankQueryActivity.class, mBundle);
	}
	
	/**
	 * 清空资金密码
	 */
	private void clearPassword() {
		passwordEdit.setText("");
	}
	
	/**
	 * 确认资金归集
	 */
	private void confirmMerge() {
		String password = passwordEdit.getText().toString();
		
		// An empty password is rejected only when BankState.loaded is true, matching the field
		// being editable only then.
		if (BankState.loaded && password.length() == 0) {
			showMessage("　　请输入资金密码。");
			return;
		}
		
		// The dialog text is built from what the fields currently show, not from the stored
		// account values.
		String message = "归集账号:" + "\t" + accountEdit.getText().toString() + "\n" +
		"币种:" + "\t" + currencyName + "\n" +
		"可转资金:" + "\t" + validAmountEdit.getText().toString();
		
		CommonDialog dialog = new CommonDialog();
		dialog.setMessage("资金归集");
		dialog.setContentText(message);
		dialog.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener() {
			
			@Override
			public void onListener() {
				submitMerge();
				// The password is cleared right after sending, whatever the server later answers.
				clearPassword();
			}
		});
		dialog.setCancelButton(getString(R.string.cancel), null);
		dialog.showDialog(this);
	}

	public void onHeaderIndexChanged(int i) {
	}
	
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		
	}
	
	@Override
	public void handleResponse(Request2 request, final Response2 response) {
		super.handleResponse(request, response);
		// Any response ends the pending state, so the back key works normally again.
		pendingRequestId = -1;
		
		// A response without a packet is ignored and leaves the screen unchanged.
		Packet pack = ((TradeResponse) response).getPacket();
		if (pack == null) {
			return;
		}
		// Responses are matched to requests by object identity, since both requests use the same
		// handler.
		if (request == queryRequest) {
			QueryResult bqr = QueryResult.parse(pack.getData());
			if (!bqr.isSuccess()) {
				showMessage(bqr.getMessage());
				return;
			}
			int size = bqr.getRowCount();
			if (size == 0) {
				showToast("未取到资金账号");
				return;
			}
			
			// 获得资金账号信息
			for (int i = 0; i < size; i++) {
				// Only rows with currency "0" are kept, so moneyType ends up as "0" in both
				// branches below.
				if (bqr.getString(i, "1028").equals("0")) {
					BankAccountInfo baccount = new BankAccountInfo();
					baccount.fundAccount = bqr.getString(i, "1017");
					baccount.fundBalance = bqr.getString(i, "1077");
					baccount.bankCode = bqr.getString(i, "1186");
					baccount.bankName = bqr.getString(i, "1187");
					baccount.bondTransferPassword = bqr.getString(i, "1303");
					baccount.withdrawableFunds = bqr.getString(i, "1079");
					baccount.availableFunds = bqr.getString(i, "1078");
					baccount.currency = bqr.getString(i, "1028");
					baccount.level = bqr.getString(i, "1413");
					baccount.activeFlag = bqr.getString(i, "1415");
					baccount.queryBankPassword = bqr.getString(i, "1340");
					baccount.bondToBankPassword = bqr.getString(i, "1339");
					accountList.add(baccount);
					
					// If several rows are active, the last one seen becomes the main account.
					if (baccount.isActive()) { // 如果是主账号
						hasAccount = true;
						accountNo = baccount.fundAccount;
						accountName = baccount.bankName;
						moneyType = baccount.currency;
						currencyName = TradeSession.getMoneyTypeName(baccount.currency);
					}
				}
			}
			if (hasAccount) {
				accountEdit.setText(accountNo + "(" + accountName + ")");
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					new String[] { currencyName });
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				moneySpinner.setAdapter(adapter);
				moneySpinner.setClickable(false);
				
				// Locale.US keeps "." as the decimal separator so Double.parseDouble can read the
				// formatted text back; rounding after each addition holds the running total at two
				// decimals, e.g. 12.5 then plus 3.456 gives 15.956, stored as 15.96.
				DecimalFormat format = new DecimalFormat("###0.00", new DecimalFormatSymbols(Locale.US));
				for (int i = 0, size1 = accountList.size(); i < size1; i++) {
					BankAccountInfo baccount = accountList.get(i);
					if (!baccount.isActive() && baccount.currency.equals(moneyType)) { // 币种相同且是非主账号
						// Type 0 sums withdrawable funds (1079) and type 1 sums available funds
						// (1078); any other type adds nothing.
						if (BankState.defaultBankType == 0) // 可取资金
						{
							totalAmount += Double.parseDouble(baccount.withdrawableFunds);
							totalAmount = Double.parseDouble(format.format(totalAmount));
						} else if (BankState.defaultBankType == 1) // 可用资金
						{
							totalAmount += Double.parseDouble(baccount.availableFunds);
							totalAmount = Double.parseDouble(format.format(totalAmount));
						}
					}
				}
				String amount = format.format(totalAmount); // 显示转入的资金
				validAmountEdit.setText(amount.toString());
			} else {// 无主账号
				// Empty when no returned row had currency "0".
				if (accountList.isEmpty()) {
					showToast("未取到资金账号");
					return;
				}
				totalAmount = 0.00;
				
				// With no active row, the first kept row is the target, and the loop starts at 1
				// so its own funds are not counted.
				BankAccountInfo baccount = accountList.get(0);
				accountNo = baccount.fundAccount;
				accountName = baccount.bankName;
				accountEdit.setText(accountNo + "(" + accountName + ")");
				moneyType = baccount.currency;
				currencyName = TradeSession.getMoneyTypeName(baccount.currency);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, new String[] { currencyName });
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				moneySpinner.setAdapter(adapter);
				moneySpinner.setClickable(false);
				
				// 根据默认的银证转出选项填出可用资金栏
				DecimalFormat format = new DecimalFormat("###0.00", new DecimalFormatSymbols(Locale.US));
				for (int i = 1, size1 = accountList.size(); i < size1; i++) {
					BankAccountInfo baccount1 = accountList.get(i);
					if (!baccount1.isActive() && baccount1.currency.equals(moneyType)) { // 币种相同且是非主账号
						if (BankState.defaultBankType == 0) // 可取资金
						{
							totalAmount += Double.parseDouble(baccount1.withdrawableFunds);
							totalAmount = Double.parseDouble(format.format(totalAmount));
						} else if (BankState.defaultBankType == 1) // 可用资金
						{
							totalAmount += Double.parseDouble(baccount1.availableFunds);
							totalAmount = Double.parseDouble(format.format(totalAmount));
						}
					}
				}
				String amount = format.format(totalAmount); // 显示转入的资金
				validAmountEdit.setText(amount.toString());
			}
			
		}
		// A failed merge shows the server message; a successful one shows field 1208 of the first
		// row as a toast.
		if (request == mergeRequest) {
			QueryResult bqr = QueryResult.parse(pack.getData());
			if (!bqr.isSuccess()) {
				showMessage(bqr.getMessage());
			} else {
				showToast(bqr.getString(0, "1208"));
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While a merge is pending, the back key only shows a toast and is not passed to super, so
		// it does not close the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (pendingRequestId == 12100) {
				showToast("委托请求已发送，请查看转账查询，确认是否成功提交");
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * <strong>按钮响应</strong>
	 */
	class ButtonClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btn_detail) { // 资金归集明细
				openMergeDetail();
			}else if (id == R.id.btn_confirm) { // 确认资金归集
				confirmMerge();
			}
		}
	}
	
	@Override
	public boolean onHeaderButtonClick(View v) {
		// Tag 0 closes the screen; other tags are ignored, and the method returns false in every
		// case.
		int tag = (Integer) v.getTag();
		switch (tag) {
		case 0:
			finish();
			break;
		}
		return false;
	}
	
	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig headConfig) {
		// Sets the header style and title, and routes header button clicks to onHeaderButtonClick.
		headConfig.style = 40;
		headConfig.title = "资金归集";
		headConfig.listener = this;
	}
	
	@Override
	public void setHeader(DzhHeader header) {
		// The header given here replaces the one found in init, and applyTheme refreshes whichever
		// is stored last.
		this.header = header;
	}
	
	@Override
	protected void applyTheme(ScreenState state) {
		super.applyTheme(state);
		header.refresh();
	}
}
