/*
 * Lets the user submit an on-exchange fund merge or split order. Typing a six-character fund code
 * sends a fund lookup; a successful reply with rows fills the fund name, stores field 1021 in
 * zjzh, may move the spinner to a matching shareholder account, and then chains a balance query
 * that fills the available shares. The confirm button checks the inputs and opens a dialog, and
 * confirming it calls submitOrder, which sends the order and clears the form. handleResponse tells
 * replies apart by comparing the request object with the three stored request fields.
 * currentFunctionId records the pending operation for timeouts and the back key.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

//场内合并 分拆
public class FundMS extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback{
	/**
	 * zjzh_tx is read as the fund code, gpdm_tx shows the fund name (field 1037), kymr_tx shows
	 * available shares (field 1061), and kymc_tx holds the share count to merge or split.
	 */
	private EditText zjzh_tx, gpdm_tx, kymr_tx, kymc_tx;
	private Spinner spinner;
	private DzhHeader mHeader;
	private String markName;
	/**
	 * operation_type 71 selects merge and any other value selects split. selectedZTindex indexes
	 * TradeSession.accounts directly, because spinner positions follow the same array order.
	 */
	private int operation_type,selectedZTindex=0;
	private String szgd;

	/**
	 * zjzh takes field 1021 from the fund lookup and is sent as 1003, with "0" sent while it is
	 * null. It is reset whenever the code becomes incomplete and after each submit.
	 */
	private String ztzh, zjzh;
	private String holderAccount = "";
	private boolean isNeedLogin = false;
	/**
	 * -1 means no request is pending, 11102 marks the lookup or balance query, and 11116 marks an
	 * order submit.
	 */
	private int currentFunctionId = -1;

	@Override
	public void init(Bundle savedInstanceState) {
		// Without extras, operation_type stays 0, so the screen runs as a split.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			markName = extras.getString("name_Mark");
			operation_type = extras.getInt("mark");
		}
		setContentView(R.layout.trade_fundms);
		mHeader = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		mHeader.setup(this, this);

		// Each label is the market name of column 0 plus a space plus the account in column 1.
		String[] item = new String[TradeSession.accounts.length];
		for (int i = 0; i < item.length; i++) {
			item[i] = TradeSession.getMarketName(TradeSession.accounts[i][0]) + " " + TradeSession.accounts[i][1];
		}
		// 在交易之前把账号显示在spinner中
		spinner = ((Spinner) findViewById(R.id.if_spinner1));
		spinner.setPrompt("请选择股东帐号");
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(FundMS.this, android.R.layout.simple_spinner_item, item);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setVisibility(View.VISIBLE);
		spinner.setAdapter(spinnerAdapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position,long arg3) {
				// The saved position picks the account row used later by submitOrder and
				// queryBalance.
				selectedZTindex = position;
			}
			@Override
			public void onNothingSelected(AdapterView<?> paramAdapterView) {
			}
		});

		zjzh_tx = (EditText) findViewById(R.id.if_tx2);
		gpdm_tx = (EditText) findViewById(R.id.if_tx3);
		kymr_tx = (EditText) findViewById(R.id.if_tx4);
		kymc_tx = (EditText) findViewById(R.id.if_tx5);
		
		szgd = zjzh_tx.getText().toString();
		zjzh_tx.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Only exactly six characters triggers a lookup. Any other length wipes the lookup
				// results and zjzh, so a stale fund name or balance cannot stay next to an edited
				// code.
				if (s.length() == 6) {
					szgd = s.toString();
					queryFundByCode();
				} else {
					zjzh = null;
					kymr_tx.setText("");
					kymc_tx.setText("");
					gpdm_tx.setText("");
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) { // 输入前
			}
			@Override
			public void afterTextChanged(Editable s) { // 输入后
			}
		});
		// 确定
		((Button) findViewById(R.id.if_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String fundCode = FundMS.this.zjzh_tx.getText().toString();
				String number = kymc_tx.getText().toString();
				// Checks run in order: both fields filled, then a six-character code, then at
				// least one account. Only after all three does the confirmation dialog appear.
				if(fundCode.length() != 0 && number.length() != 0){
					if(fundCode.length() != 6){
						showMessage("　　"+"基金代码必须为完整的6位。");
					}else if(TradeSession.accounts == null ||(TradeSession.accounts != null && TradeSession.accounts.length == 0)){
						showMessage("　　"+"没有匹配的股东账号，无法交易。");
					}else{
						String type = "";
						if(FundMS.this.operation_type==71){
							type = "场内合并";
						}else{
							type = "场内拆分";
						}
						// A non-empty markName from the intent replaces the default dialog title.
						if(FundMS.this.markName !=null && !TextUtils.isEmpty(FundMS.this.markName)){
							type = FundMS.this.markName;
						}
						String msg = "\t基金名称："+FundMS.this.gpdm_tx.getText().toString()+"\n"
								+"\t基金代码："+fundCode+"\n"
								+"\t可用份额："+FundMS.this.kymr_tx.getText().toString()+"\n"
								+(FundMS.this.operation_type==71?"\t合并份额：":"\t拆分份额：")+FundMS.this.kymc_tx.getText().toString()+"\n"
								+"\t\t是否确定交易？";
						CommonDialog m_dialog = new CommonDialog();
						m_dialog.setMessage(type);
						m_dialog.setContentText(msg);
						m_dialog.setConfirmButton("确定", new CommonDialog.DialogListener() {
							@Override
							public void onListener() {
								// The order is sent only on confirm; the cancel button sends
								// nothing.
								submitOrder();
							}
						});
						m_dialog.setCancelButton("取消", null);
						m_dialog.showDialog(FundMS.this);
					}
				}else{
					showMessage("　　"+"基金代码和"+(FundMS.this.operation_type==71? "合并":"拆分")+"份额都必须填写。");
				}
			}
		});
	}

	public void submitOrder() {
		// With no accounts the method returns without sending anything.
		if(TradeSession.accounts==null || (TradeSession.accounts!=null && TradeSession.accounts.length==0))
			return;
		// Marking the submit as pending makes a timeout and the back key show the
		// check-your-orders message instead of a generic one.
		currentFunctionId = 11116;
		String fundCode = zjzh_tx.getText().toString();
		String comand = kymc_tx.getText().toString(); // 委托数量
		// The account is read from the spinner choice at send time, so the row chosen by the
		// lookup's account matching is used here.
		ztzh = TradeSession.accounts[selectedZTindex][0];
		holderAccount = TradeSession.accounts[selectedZTindex][1];
		// 1026 is 71 (merge) for operation_type 71 and 70 (split) for any other value.
		QueryResult queryData = TradeSession.createQuery("11116").
			put("1026", operation_type == 71 ? 71 : 70). // 交易类型
			put("1021", ztzh).
			put("1019", holderAccount).
			put("1003", zjzh != null ? zjzh : "0").
			put("1036", fundCode). // 基金代码
			put("1041", "").
			put("1029", "1").
			put("1040", comand);
		Packet[] m_request = new Packet[1];
		m_request[0] = new Packet(queryData.build());
		submitRequest = new TradeRequest(m_request);
		this.registRequestListener(submitRequest);
		sendRequest(submitRequest, true);
		// The form is cleared as soon as the request is sent, not when the reply arrives. The
		// reply only reports the contract number or the error.
		clearInputs();
	}

	// 基金查询
	public void queryFundByCode() {
		currentFunctionId = 11102;
		String fundCode = zjzh_tx.getText().toString();
		// The lookup sends just the code, with 1003 fixed at "0".
		QueryResult queryData = TradeSession.createQuery(String.valueOf(currentFunctionId)).put("1003", "0").put("1036", fundCode);
		Packet[] m_request = new Packet[1];
		m_request[0] = new Packet(queryData.build());
		// Storing the request lets handleResponse match its reply by identity. A newer lookup
		// replaces the field, so a reply to an older one matches no branch and is ignored.
		queryRequest = new TradeRequest(m_request);
		this.registRequestListener(queryRequest);
		sendRequest(queryRequest, true);
	}

	public void queryBalance() {
		if(TradeSession.accounts==null || (TradeSession.accounts!=null && TradeSession.accounts.length==0))
			return;
		currentFunctionId = 11102;
		ztzh = TradeSession.accounts[selectedZTindex][0];
		holderAccount = TradeSession.accounts[selectedZTindex][1];
		// The query is built from the zjzh value stored from the lookup row just before this call.
		QueryResult queryData = TradeSession.createQuery("11110").
		put("1021", ztzh).
		put("1019", holderAccount).
		put("1003", zjzh != null ? zjzh: "0")
		.put("1036", zjzh_tx.getText().toString()).put("1041", "1").
		put("1078", "0").
		put("1247", "0").
		put("1026", operation_type).
		put("1750", 2).put("1552", 0);

		Packet[] m_request = new Packet[1];
		m_request[0] = new Packet(queryData.build());
		balanceRequest = new TradeRequest(m_request);
		this.registRequestListener(balanceRequest);
		sendRequest(balanceRequest, true);
	}

	private void clearInputs() {
		// Setting zjzh_tx to empty also fires its text watcher's short-length branch, which clears
		// the same fields again.
		zjzh = null;
		zjzh_tx.setText("");
		kymr_tx.setText("");
		kymc_tx.setText("");
		gpdm_tx.setText("");
	}
	
	public void onHeaderItemClick(int itemId) {}

	// 交易响应数据
	private TradeRequest queryRequest ,submitRequest, balanceRequest;
	@Override
	public void handleResponse(Request2 baseRequest, Response2 baseResponse) {
		super.handleResponse(baseRequest, baseResponse);
		// The pending marker is cleared before dispatch, so after any reply the back key works
		// normally again.
		this.currentFunctionId = -1;
		TradeResponse response = (TradeResponse) baseResponse;
		Packet p = response.getPacket();
		if (p != null) {
			if (baseRequest == queryRequest) {
				QueryResult query = QueryResult.parse(p.getData());
				if (!query.isSuccess()) {
					showMessage(query.getMessage());
					return;
				}
				int rows = query.getRowCount();
				if (rows != 0) {
					// Field 1021 of the first row is compared with the market code in column 0 of
					// the selected account.
					String fundCompanyName = query.getString(0, "1021");
					if (TradeSession.accounts.length > 0) {
						if (fundCompanyName.equals(TradeSession.accounts[selectedZTindex][0])) {
						} else {
							//跟当前的账号对比，遍历账号列表，如果存在则设置
							for (int i = TradeSession.accounts.length - 1; i >= 0; i--) {
								if (TradeSession.accounts[i][0].equals(fundCompanyName)) {
									String majorhold = TradeSession.accounts[i][2];
									if (majorhold != null && majorhold.equals("1")) {
										selectedZTindex = i;
										break;
									}
									selectedZTindex = i;
								}
							}
							//设置选中项
							spinner.setSelection(selectedZTindex);
						}
					}

					// 基金名称
					gpdm_tx.setText(query.getString(0, "1037"));
					zjzh = query.getString(0, "1021");
					isNeedLogin = true;
					// The balance query follows only a successful lookup that has rows; an empty
					// result leaves the fields as they are.
					queryBalance();
				}
			} else if (baseRequest == balanceRequest) {
				QueryResult query = QueryResult.parse(p.getData());
				// An empty balance result shows 0 available shares.
				if (query.getRowCount() == 0) {
					kymr_tx.setText("0");
				} else {
					kymr_tx.setText(query.getString(0, "1061"));
				}
			} else if (baseRequest == submitRequest) { // 委托
				QueryResult query = QueryResult.parse(p.getData());
				if (query.isSuccess()) {
					// On success the contract number is read from field 1042 of the first row.
					showMessage("委托请求提交成功。合同号为："+query.getString(0, "1042"));
				} else {
					showMessage(query.getMessage());
				}
			} 
		}
	}

	@Override
	public void handleTimeout(Request2 baseRequest) {
		// The message depends on the pending operation. A submit timeout warns that the order may
		// still have gone through.
		switch (currentFunctionId) {
		case 11102:
		case 11110:
			showErrorOnUi("网络中断，请设置网络连接");
			break;
		case 11116:
			showErrorOnUi("请求超时，请查看委托查询，确认是否成功提交  ");
			break;
		default:
			break;
		}
		currentFunctionId = -1;
	}

	private void showErrorOnUi(final String error) {
		// The message is posted to the UI thread, so showErrorOnUi can be called from any thread.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showMessage(error);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			Intent intent = new Intent();
			intent.setClass(this, SearchStockScreen.class);
			startActivity(intent);
		}
		// While a submit is pending, the back key shows a reminder and skips super, so this key
		// press does not leave the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && currentFunctionId == 11116) {
			showMessage("委托请求已发送，请查看委托查询，确认是否成功提交 ");
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		String title = "";
		
		Resources r = getResources();
		// operation_type sets both the title and the label of the share-count field. A non-empty
		// markName then overrides the title.
		if(this.operation_type==71){
			title = r.getString(R.string.HZ_CNHB);
			((TextView)this.findViewById(R.id.if_name5)).setText("合并份额");
		}else{
			title = r.getString(R.string.HZ_CNCF);
			((TextView)this.findViewById(R.id.if_name5)).setText("拆分份额");
		}
		if(this.markName !=null && !TextUtils.isEmpty(this.markName)){
			title = markName;
		}
		config.style = 40;
		config.title = title;
		config.listener = this;

	}
	@Override
	public void setHeader(DzhHeader header) {
		this.mHeader = header;
	}
	
	@Override
	public boolean onHeaderButtonClick(View view) {
		//返回
		if((Integer)view.getTag()==0){
			finish();
		}
		return false;
	}

	@Override
	protected void applyTheme(ScreenState state) {
		super.applyTheme(state);
		// The header is refreshed so it picks up the new theme.
		mHeader.refresh();
	}
}
