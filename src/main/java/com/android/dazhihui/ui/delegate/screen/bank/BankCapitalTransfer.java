/*
 * Shows a screen for moving money between the user's fund accounts of one currency, and sends the
 * move to the trade server. On start it sends the 12092 account query, and handleResponse sorts
 * the returned rows into per-currency buckets. It fills the currency list and puts the active
 * account's currency (or "0") first, then loads the matching bucket into the list that backs both
 * account spinners. Picking a currency swaps that list and refreshes the amount field. Confirming
 * checks the inputs, shows a summary dialog, and on approval sends a 12094 request built from the
 * chosen indexes.
 */
package com.android.dazhihui.ui.delegate.screen.bank;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.bank.BankState.BankAccountInfo;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 资金调拨
 */
public class BankCapitalTransfer extends DelegateBaseActivity
		implements com.android.dazhihui.ui.widget.DzhHeader.OnHeaderItemListener,
				   com.android.dazhihui.ui.widget.DzhHeader.HeaderCallback{

	private DzhHeader header;
	private Button backButton, confirmButton;

	//转入帐号
	private Spinner inAccountSpinner;

	//转出帐号 
	private Spinner outAccountSpinner;

	//可用金额
	private EditText validAmountEdit;

	//转出金额
	private EditText outAmountEdit;

	//币种类型 
	private Spinner moneyTypeSpinner;

	private TextView passLabel; ///资金密码
	private EditText passEdit;

	/**
	 * Code of the request last sent: 12092 for the account query, 12094 for a transfer.
	 * handleResponse sets it back to -1 on any response. onKeyDown reads it to hold the user on
	 * screen while a transfer is outstanding.
	 */
	private int pendingRequestId = -1;
	private TradeRequest accountQueryRequest; // 资金账号查询
	private TradeRequest transferRequest;

	/**
	 * inAccountAdapter and outAccountAdapter are both built over outAccountLabels, so the in and
	 * out spinners always list the same accounts. A spinner position therefore indexes
	 * outAccountItems and outAccountLabels alike.
	 */
	private ArrayAdapter<String> inAccountAdapter, outAccountAdapter, moneyTypeAdapter;
	/**
	 * The set removes duplicate currency codes across result rows. typeCodeList is filled from it,
	 * and moneyTypeNames is kept index-aligned with typeCodeList, so spinner position i gives code
	 * typeCodeList[i] and name moneyTypeNames[i].
	 */
	private HashSet<String> typeCodeSet;
	/**
	 * allAccounts holds every returned row. The type*Accounts lists are per-currency buckets for
	 * codes "0", "1" and "2". outAccountItems is a copy of the bucket now on screen, kept parallel
	 * to outAccountLabels.
	 */
	private ArrayList<BankAccountInfo> allAccounts, outAccountItems,
			typeZeroAccounts, typeOneAccounts, typeTwoAccounts;
	private ArrayList<String> typeCodeList, moneyTypeNames, outAccountLabels,
			typeZeroLabels, typeOneLabels, typeTwoLabels;

	/**
	 * 已选中 转入帐号
	 */
	private int inAccountPosition;
	/**
	 * 已选中转出帐号
	 */
	private int outAccountPosition;

	/**
	 * 已选中币种类型
	 */
	private String selectedMoneyType,selectedTypeCode;

	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.trade_capital_transfer);
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);

		inAccountSpinner = (Spinner)findViewById(R.id.spinner_account_in);
		outAccountSpinner = (Spinner)findViewById(R.id.spinner_account_out);
		moneyTypeSpinner = (Spinner)findViewById(R.id.spinner_money_type);

		validAmountEdit = (EditText) findViewById(R.id.et_valid_amount);
		outAmountEdit = (EditText) findViewById(R.id.et_out_amount);

		confirmButton = (Button)findViewById(R.id.btn_confirm);
		backButton = (Button)findViewById(R.id.btn_back);
		ButtonClickListener listener = new ButtonClickListener();
		confirmButton.setOnClickListener(listener);
		backButton.setOnClickListener(listener);

		passLabel =(TextView) findViewById(R.id.tv_pass);
		passEdit = (EditText)findViewById(R.id.et_pass);
		passLabel.setVisibility(View.VISIBLE);
		passEdit.setVisibility(View.VISIBLE);

		// When BankState.loaded is false the password box cannot be typed into, and
		// showConfirmDialog skips its empty-password check. The 1031 field is then sent with
		// whatever text the box holds.
		if (!BankState.loaded) {
			passEdit.setFocusable(false);
			passEdit.setHint("无需填写");
		}

		// setupSpinners must run before the query is sent, because handleResponse fills the lists
		// that setupSpinners creates and binds to the adapters.
		setupSpinners();
		requestAccountQuery();
	}

	/**
	 * 发送账户查询请求
	 */
	private void requestAccountQuery() {

		// The code is recorded before sending, so onKeyDown and the response path know which
		// request is in flight.
		pendingRequestId = 12092;

		QueryResult query = TradeSession.createQuery("12092");
		Packet pack = new Packet(query.build());
		Packet[] requestPackets = new  Packet []{pack};
		accountQueryRequest = new TradeRequest(requestPackets);
		registRequestListener(accountQueryRequest);
		sendRequest(accountQueryRequest, true);
	}
	
	/**
	 * 确认
	 */
	private void onConfirmClick(){
		 showConfirmDialog();
	}

	private void showConfirmDialog() {
		// Both positions are checked against the current account list. A position left over from a
		// longer list would otherwise index past the end.
		int count = outAccountLabels.size();
		if(outAccountPosition<count && inAccountPosition<count){

			String pass = passEdit.getText().toString();
			// The password is required only when BankState.loaded is true, which matches the
			// focusability set in init.
			if (BankState.loaded && pass.length() == 0) {
				showMessage("　　请输入资金密码。");
				return;
			}

			String text_amount = outAmountEdit.getText().toString();
			if (text_amount.length() == 0) {
				showMessage("　　请输入转出金额。");
				return;
			} else { //显示确认界面
				int moneyTypePos = moneyTypeSpinner.getSelectedItemPosition();
				// The currency spinner's position indexes moneyTypeNames, which handleResponse
				// keeps aligned with typeCodeList.
				selectedMoneyType = moneyTypeNames.get(moneyTypePos);
	            
				// The summary shows labels for both positions from outAccountLabels, because both
				// spinners are backed by that one list.
				String text_bond = "币种:\t" + selectedMoneyType +  "\n"
									+ "转出账号:\t" + outAccountLabels.get(outAccountPosition) + "\n"
									+ "转入账号:\t" + outAccountLabels.get(inAccountPosition) + "\n"
									+ "转出金额:\t" + outAmountEdit.getText().toString();
	            CommonDialog d = new CommonDialog();
	            d.setMessage(getResources().getString(R.string.HZ_ZJDB));
	            d.setContentText(text_bond);
	            d.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener() {
	                @Override
	                public void onListener() {
	                	// The transfer is sent only when the user presses confirm in the dialog.
	                	// Cancel passes a null listener and sends nothing.
	                	submitTransfer();
	                }
	            });
	            d.setCancelButton(getString(R.string.cancel), null);
	            d.showDialog(this);
			}
		}
	}
	
	/**
	 * 提交转账  
	 */
	private void submitTransfer(){
		//资金账号
		int count1 = outAccountItems.size();
		// This repeats the range check against outAccountItems, since the lists may have changed
		// while the dialog was open.
		if(outAccountPosition<count1 && inAccountPosition<count1){
			int moneyTypePos = moneyTypeSpinner.getSelectedItemPosition();
			// The currency code is re-read from the spinner at send time, so the request carries
			// the currency currently shown.
			selectedTypeCode = typeCodeList.get(moneyTypePos);

			// Both account numbers come from outAccountItems: the in spinner's position indexes
			// the same list as the out spinner's.
			String out_account = outAccountItems.get(outAccountPosition).fundAccount;
			String in_account = outAccountItems.get(inAccountPosition).fundAccount;
			pendingRequestId = 12094;
			// Request fields: 1405 is the source account, 1406 the target, 1028 the currency code,
			// 1192 the typed amount as entered, and 1031 the password text.
			QueryResult query = TradeSession.createQuery("12094").put("1405",out_account).
					put("1406", in_account).put("1028",selectedTypeCode)
					.put("1192",outAmountEdit.getText().toString())
					.put("1031",passEdit.getText().toString());
			Packet pack = new Packet(query.build());
			Packet[] requestPackets = new Packet[]{pack};
			transferRequest = new TradeRequest(requestPackets);
			registRequestListener(transferRequest);
			sendRequest(transferRequest, true);

			// Amount and password are wiped as soon as the request is sent, not when the reply
			// arrives.
			clearInputs();
		}
	}

	public void onHeaderIndexChanged(int arg0) {

	}

	@Override
	public void handleResponse(Request2 request, Response2 response) {
		super.handleResponse(request, response);
		// This is cleared for any response, including one with no packet, so the back-key guard is
		// lifted once the server answers.
		pendingRequestId = -1;
		Packet packet = ((TradeResponse) response).getPacket();
		if (packet == null)
			return;
		if (request == this.accountQueryRequest){  // 查询账号
			QueryResult query = QueryResult.parse(packet.getData());
			if(!query.isSuccess()){
				showMessage(query.getMessage());
				return;
			}
			// All lists are emptied before refilling, so a repeated query does not append
			// duplicate accounts.
			clearAllLists();
			int count = query.getRowCount();
			if (count == 0) {
				showMessage("未取到资金账号", true);
				return;
			}
			for (int i = 0; i < count; i++) {
				BankAccountInfo account = new BankAccountInfo();
				account.fundAccount = query.getString(i, "1017");
				account.fundBalance = query.getString(i, "1077");
				account.bankCode = query.getString(i, "1186");
				account.bankName = Functions.nonNull(query.getString(i, "1187")).trim();///银行名称
				account.bondTransferPassword = query.getString(i, "1303");
				account.withdrawableFunds = query.getString(i, "1079");
				account.availableFunds = query.getString(i, "1078");
				account.currency = query.getString(i, "1028");///币种
				account.level = query.getString(i, "1413");
				account.activeFlag = query.getString(i, "1415");///当前活动的账户
				account.queryBankPassword = query.getString(i, "1340");///查询银行密码
				account.bondToBankPassword = query.getString(i, "1339");///债券转银行密码
				allAccounts.add(account);

				// Rows are sorted into buckets by currency code. A row whose code is not "0", "1"
				// or "2" stays only in allAccounts and never appears in either account spinner.
				if(account.currency.equals("0")) {
					this.typeZeroAccounts.add(account);
					this.typeZeroLabels.add(account.bankName + "(" + account.fundAccount + ")");
					this.typeCodeSet.add(account.currency);
				} else if (account.currency.equals("1")) {
					typeOneAccounts.add(account);
					this.typeOneLabels.add(account.bankName + "(" + account.fundAccount + ")");
					this.typeCodeSet.add(account.currency);
				}else if (account.currency.equals("2")) {
					typeTwoAccounts.add(account);
					typeTwoLabels.add(account.bankName + "(" + account.fundAccount + ")");
					typeCodeSet.add(account.currency);
				}
			}

			//查找活动帐号，在spinner中选中，可用金额显示活动帐号对应的值
			boolean isFound = false;
			String typeCode = "0";
			int count2 = allAccounts.size();
			// The loop has no break, so if several rows are active the last one's currency wins.
			// With none active, typeCode stays "0" and isFound stays false.
			for (int i = 0; i < count2; i++) {
				BankAccountInfo info = allAccounts.get(i);
				if (info.isActive()) {//帐号活动
					isFound = true;
					typeCode = info.currency;
				}
			}

			// HashSet order is not defined, so currency order before the swaps below is arbitrary.
			// The names are built in the same order to stay index-aligned.
			typeCodeList.addAll(typeCodeSet);
			int codeCount = typeCodeList.size();
			for (int i = 0; i < codeCount; i++) {
				String code = typeCodeList.get(i);
				String codeName = TradeSession.getMoneyTypeName(code);
				moneyTypeNames.add(codeName);
			}

			if (isFound) {
				for (int i = 0; i < typeCodeList.size(); i++) {
					String code = typeCodeList.get(i);
					// The active currency is swapped to index 0, with its name swapped the same
					// way, so the currency spinner shows it first. A match at i == 0 swaps with
					// itself.
					if (code.equals(typeCode)) {
						//交换顺序，选中活动帐号的币种类别
						String tempCode = typeCodeList.get(0);
						typeCodeList.set(0, code);
						typeCodeList.set(i, tempCode);

						String tempName = TradeSession.getMoneyTypeName(code);
						String tempName2 = moneyTypeNames.get(0);
						moneyTypeNames.set(0, tempName);
						moneyTypeNames.set(i, tempName2);

					}
				}

				// The account lists are filled from the bucket of the active account's currency.
				// For any other code they stay empty.
				if (typeCode.equals("0")) {//活动帐号人民币
					outAccountItems.addAll(typeZeroAccounts);
					outAccountLabels.addAll(typeZeroLabels);
				} else if (typeCode.equals("1")) {//活动帐号美元
					outAccountItems.addAll(typeOneAccounts);
					outAccountLabels.addAll(typeOneLabels);
				} else if (typeCode.equals("2")) {//港币
					outAccountItems.addAll(typeTwoAccounts);
					outAccountLabels.addAll(typeTwoLabels);
				}
			} else if (!typeCodeList.isEmpty()) {//如果非活动帐号，找到人民币类型，置顶
				int codeSize = this.typeCodeList.size();
				int rmbIndex = 0;
				for (int i = 0; i < codeSize; i++) {
					String code = this.typeCodeList.get(i);
					if (code.equals("0")) {
						rmbIndex = i;
					}
				}

				typeCode = typeCodeList.get(rmbIndex);
				String tempCode = typeCodeList.get(0);
				typeCodeList.set(0, typeCode);
				typeCodeList.set(rmbIndex, tempCode);

				String tempName = this.moneyTypeNames.get(rmbIndex);
				String tempName2 = this.moneyTypeNames.get(0);
				moneyTypeNames.set(0, tempName);
				moneyTypeNames.set(rmbIndex, tempName2);

				outAccountItems.addAll(typeZeroAccounts);
				outAccountLabels.addAll(typeZeroLabels);
			}

			// The adapters hold references to these lists, so they must be told the contents
			// changed before the spinners redraw.
			notifyAdapters();

			updateValidAmount();
			return;
		} else if (request==this.transferRequest) {
			QueryResult query = QueryResult.parse(packet.getData());
			if(query.isSuccess()){
				// On success the message is column 1208 of the first result row.
				showMessage(query.getString(0, "1208"), true);
			}else {
				showMessage(query.getMessage());
			}
			return;
		}
	}
	
	private void notifyAdapters(){
		inAccountAdapter.notifyDataSetChanged();
		outAccountAdapter.notifyDataSetChanged();
		moneyTypeAdapter.notifyDataSetChanged();
	}
	
	private void clearOutAccounts(){
		
		// The lists are emptied in place rather than replaced, because the adapters were built
		// over these exact list objects. A new list would leave the spinners showing stale data.
		this.outAccountItems.removeAll(outAccountItems);
		this.outAccountLabels.removeAll(outAccountLabels);
	}
	private void clearAllLists() {
		this.allAccounts.removeAll(allAccounts);
		this.typeZeroAccounts.removeAll(typeZeroAccounts);
		this.typeZeroLabels.removeAll(typeZeroLabels);
		this.typeOneAccounts.removeAll(typeOneAccounts);
		this.typeOneLabels.removeAll(typeOneLabels);
		this.typeTwoAccounts.removeAll(typeTwoAccounts);
		this.typeTwoLabels.removeAll(typeTwoLabels);
		typeCodeSet.removeAll(typeCodeSet);
		typeCodeList.removeAll(typeCodeList);
		moneyTypeNames.removeAll(moneyTypeNames);
		outAccountItems.removeAll(outAccountItems);
		outAccountLabels.removeAll(outAccountLabels);
	}
	
	/**
	 * Each show* method replaces the shared account list with one currency bucket. Callers must
	 * then call notifyAdapters.
	 */
	private void showTypeZeroAccounts() {

		this.clearOutAccounts();

		this.outAccountItems.addAll(this.typeZeroAccounts);
		this.outAccountLabels.addAll(this.typeZeroLabels);
	}

	private void showTypeOneAccounts() {

		this.clearOutAccounts();

		this.outAccountItems.addAll(this.typeOneAccounts);
		this.outAccountLabels.addAll(this.typeOneLabels);
	}

	private void showTypeTwoAccounts() {

		this.clearOutAccounts();

		this.outAccountItems.addAll(this.typeTwoAccounts);
		this.outAccountLabels.addAll(this.typeTwoLabels);
	}
	
	private void clearInputs(){
		outAmountEdit.setText("");
		passEdit.setText("");
	}
	
	/**
	 * 根据当前转出帐号，币种类型，更新可用金额
	 */
	private void updateValidAmount(){
		// outAccountPosition may be left over from a previous list, so it is range-checked. When
		// out of range, the field keeps its old text.
		int count = outAccountItems.size();
		if(outAccountPosition<count){
			BankAccountInfo info = outAccountItems.get(outAccountPosition);
			// BankState.defaultBankType chooses which balance column to show: 0 shows withdrawable
			// funds, 1 shows available funds, and any other value leaves the field unchanged.
			if(BankState.defaultBankType==0){
				validAmountEdit.setText(info.withdrawableFunds);
			}else if (BankState.defaultBankType==1) {
				validAmountEdit.setText(info.availableFunds);
			}
			
		}
	}
	

	/**
	 * 构造Spinner的adapter
	 */
	private void setupSpinners() {

		//保存账号，显示spinner中用
		this.outAccountItems = new ArrayList<BankAccountInfo>();
		this.outAccountLabels = new ArrayList<String>();
		this.allAccounts = new ArrayList<BankAccountInfo>();

		this.typeCodeSet = new HashSet<String>();
		this.typeCodeList = new ArrayList<String>();
		this.moneyTypeNames = new ArrayList<String>();

		this.typeZeroAccounts = new ArrayList<BankAccountInfo>();
		this.typeZeroLabels = new ArrayList<String>();

		this.typeOneAccounts = new ArrayList<BankAccountInfo>();
		this.typeOneLabels = new ArrayList<String>();

		this.typeTwoAccounts = new ArrayList<BankAccountInfo>();
		this.typeTwoLabels = new ArrayList<String>();

		//币种类别
		moneyTypeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, moneyTypeNames);
		moneyTypeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		moneyTypeSpinner.setPrompt("币种类别");
		moneyTypeSpinner.setAdapter(moneyTypeAdapter);
		moneyTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int pos, long arg3) {
				// The bound guards against a position from before the lists were cleared and
				// refilled.
				if(pos<moneyTypeNames.size()){
					selectedTypeCode = typeCodeList.get(pos); //币种代码
					String typeCode = moneyTypeNames.get(pos); //币种名称
					//币种选中，转出帐号列表会联动
					if (typeCode.equals(TradeSession.getMoneyTypeName("0"))) {
						showTypeZeroAccounts();
						notifyAdapters();
					} else if (typeCode.equals(TradeSession.getMoneyTypeName("1"))) {
						showTypeOneAccounts();
						notifyAdapters();
					} else if (typeCode.equals(TradeSession.getMoneyTypeName("2"))) {
						// After the switch, the amount shown and the typed inputs are reset, so an
						// amount entered for one currency is not sent under another.
						showTypeTwoAccounts();
						notifyAdapters();
					}
					//切换币种类别，可用金额联动
					updateValidAmount();
					//清空输入的数据
					clearInputs();

				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

        //转出帐号列表列表
		outAccountAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, outAccountLabels);
		outAccountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		outAccountSpinner.setPrompt("转出账户");
		outAccountSpinner.setAdapter(outAccountAdapter);
		outAccountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// Only the index is stored. The account itself is looked up from outAccountItems
				// when the user confirms or submits.
				outAccountPosition = pos;
				//转出帐号选中后，可用金额刷新
				updateValidAmount();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		
		//转入帐号
		inAccountAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, outAccountLabels);
		// This adapter is bound to outAccountLabels too, so the target choices follow the currency
		// the same way the source choices do.
		inAccountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		inAccountSpinner.setAdapter(inAccountAdapter);
		inAccountSpinner.setPrompt("转入账户");
		inAccountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int pos, long arg3) {
				inAccountPosition = pos;

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});


	}
	
	
	/**
	 * 创建按钮监听器
	 */
	class ButtonClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			int resId_Btn = v.getId();
			if (resId_Btn == R.id.btn_confirm) {
				onConfirmClick();
				
			} else if (resId_Btn == R.id.btn_back) {
				BankCapitalTransfer.this.finish();
			}

		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While a transfer is outstanding, back shows a notice and returns without calling the
			// superclass, so the default back handling does not run until a response clears
			// pendingRequestId.
			if (this.pendingRequestId == 12094) {
				showMessage("委托请求已发送，请查看转账查询，确认是否成功提交", true);
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
    protected void applyTheme(ScreenState data) {
        super.applyTheme(data);
        header.refresh();
    }

	@Override
	public void setHeader(DzhHeader header) {
		this.header = header;
	}

	@Override
	public boolean onHeaderButtonClick(View v) {
		// The header button's tag is its index: 0 closes the screen and the others do nothing. It
		// returns false in every case.
		int index = (Integer)v.getTag();
		switch (index) {
			case 0: finish();break;
			case 1: break;
			default: break;
		}
		return false;
	}

	@Override
	public void configureHeader(Context context, com.android.dazhihui.ui.widget.DzhHeader.HeaderConfig config) {
			String title = getString(R.string.HZ_ZJDB);
			// The header uses style 40 and the transfer title resource, and this activity listens
			// for header clicks.
			config.style = 40;
			config.title = title;
			config.listener = this;
		}

}
