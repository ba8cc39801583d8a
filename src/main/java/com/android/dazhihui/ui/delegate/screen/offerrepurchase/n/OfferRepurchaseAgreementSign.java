/*
 * Lets the user pick a trading account and sign the agreements needed to open the permission on
 * it. init sends query 12376, and handleResponse turns the reply into AccountItem entries with
 * their protocols, sorts them and fills the account dropdown. Choosing an account rebuilds the
 * clickable protocol rows and clears their read states. Each row opens
 * OfferRepurchaseAgreementActivity for a result, and a RESULT_OK marks that row read. The tick
 * image sets allRead only when every row is read, and only then does the sign button send query
 * 12380 for the selected account. accounts, protocolViews, readStates and allRead are shared by
 * these handlers.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView3;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.CommonUtils;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfferRepurchaseAgreementSign extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
	private DzhHeader header;
	private DropDownEditTextView3 accountSpinner;
	private LinearLayout protocolContainer;
	private ImageView checkImage;
	private Button signButton;
	/**
	 * Null until the account reply arrives. Its order matches the dropdown entries because
	 * fillAccountDropdown builds the labels from this sorted list in the same order.
	 */
	private ArrayList<AccountItem> accounts;
	/**
	 * One entry per "market,account,enabled" group in field 1326. url, protocols and remark come
	 * from the same reply row, so every item gets the same values.
	 */
	static class AccountItem {
		String market;
		String account;
		String enabled;
		String url;
		ArrayList<ProtocolItem> protocols;
		String remark;
	}

	/**
	 * Built from four consecutive fields of 1867: name, code, signed flag and link address.
	 */
	static class ProtocolItem {
		String name;
		String code;
		String signed;
		// 协议链接地址
		String url;
	}
	// 控件放置协议内容的集合
	private List<TextView> protocolViews = new ArrayList<TextView>();
	// 放置阅读状态的Map  key：position  value:阅读状态
	private Map<Integer, Boolean> readStates = new HashMap<Integer, Boolean>();
	// 是否已读完所有协议
	protected boolean allRead;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.offerrepurchase_agreement_sign_layout);
		initViews();
		requestAccounts();
	}

	private void initViews() {
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);
		
		protocolContainer = (LinearLayout)findViewById(R.id.llProtocol);
		checkImage = (ImageView)findViewById(R.id.imgCheck);
		signButton = (Button)findViewById(R.id.btnSign);
		signButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// allRead turns true only in the tick handler and is reset to false by
				// showProtocols whenever the account changes.
				if(allRead){
					if(accounts != null && !accounts.isEmpty()){
						// The dropdown position indexes accounts directly, which relies on both
						// lists sharing one order.
						AccountItem item = accounts.get(accountSpinner.getSelectedItemPosition());
						submitSign(item.url, item.market, item.account);
					}
				}else{
					showMessageDialog("提示", "阅读完以上协议,请打钩");
				}
			}
		});
		
		/**
		 * 阅读完以上协议check事件处理
		 */
		checkImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If readStates is empty, for example for an account with no protocols, the loop
				// never runs and the tick succeeds at once.
				boolean everyRead = true;
				for(Map.Entry<Integer, Boolean> readState : readStates.entrySet()){
					if(!readState.getValue()){
						everyRead = false;
						break;
					}
				}
				if(everyRead){
					allRead = true;
					checkImage.setBackgroundResource(R.drawable.news_comment_cbox_checked);
				}else{
					showMessageDialog("提示", "经检测您还未阅读完以上协议,请按顺序依次阅读");
				}
			}
		});

		// 账户dropDown
		accountSpinner = (DropDownEditTextView3) findViewById(R.id.spAccount);
		accountSpinner.setEditable(false);
		accountSpinner.setSelectIcon(R.drawable.arrow_right_contract);
		accountSpinner.setOnItemChangeListener(new DropDownEditTextView3.OnItemChangeListener() {
			@Override
			public void onItemChange(String text, int position) {
				// Ignores dropdown changes until an account list has been loaded.
				if(accounts == null || accounts.isEmpty()){
					return;
				}
				showProtocols(position);
			}
		});
	}

	protected void showMessageDialog(String title, String text) {
		CommonDialog commonDialog = new CommonDialog();
		commonDialog.setMessage(title);
		commonDialog.setContentText(text);
		commonDialog.setConfirmButton("确认", null);
		commonDialog.showDialog(this);
	}

	/**
	 * Clears the check mark, the rows and the read states before rebuilding them. A row's view id,
	 * its index in protocolViews and its readStates key are all the same i, and onActivityResult
	 * relies on that match.
	 */
	private void showProtocols(int position) {
		allRead = false;
		checkImage.setBackgroundResource(R.drawable.news_comment_cbox_normal);
		protocolContainer.removeAllViews();
		protocolViews.clear();
		readStates.clear();
		for(int i=0; i<accounts.get(position).protocols.size(); i++){
			ProtocolItem item = accounts.get(position).protocols.get(i);
			TextView tv = new TextView(this);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			// The id carries the row index to protocolClickListener, which sends it as page_key.
			tv.setId(i);
			tv.setTag(item);
			// A shared listener reads the row's ProtocolItem back from the tag.
			tv.setOnClickListener(protocolClickListener);
			tv.setTextSize(20);
			tv.setTextColor(getResources().getColor(R.color.contract_color));
			tv.setPadding(getResources().getDimensionPixelOffset(R.dimen.dip20), getResources().getDimensionPixelOffset(R.dimen.dip10),
					getResources().getDimensionPixelOffset(R.dimen.dip20), getResources().getDimensionPixelOffset(R.dimen.dip10));
			tv.getPaint().setAntiAlias(true);
			tv.setClickable(true);
			tv.setText(item.name);
			View lineImg = new View(this);
			lineImg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.dipHalf)));
			lineImg.setBackgroundResource(R.color.background_gray_light);
			protocolViews.add(tv);
			protocolContainer.addView(tv);
			protocolContainer.addView(lineImg);
			// Each protocol starts unread, so the tick fails until every row has come back with
			// RESULT_OK.
			readStates.put(i, false);
		}
		// The enabled flag "1" is the one fillAccountDropdown labels as already opened. For such
		// an account the sign button is disabled.
		if("1".equals(accounts.get(position).enabled)){
			signButton.setEnabled(false);
		}else{
			signButton.setEnabled(true);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK counts as read. A user who leaves the agreement screen with the back key
		// leaves the row unread.
		if (resultCode == RESULT_OK) {
			if (data.getExtras() != null) {
				int pageKey = data.getExtras().getInt("page_key");
				// page_key is the row index sent by protocolClickListener, so it selects the row
				// that was opened.
				TextView protocolTv =protocolViews.get(pageKey);
				protocolTv.setTextColor(getResources().getColor(R.color.text_gray));
				readStates.put(pageKey, true);
			}
		}
	}
	
	private View.OnClickListener protocolClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int pageKey = v.getId();
			ProtocolItem item = (ProtocolItem)v.getTag();
			// A protocol with an empty url opens nothing, so its row can never be marked read.
			if(!TextUtils.isEmpty(item.url)){
				Intent intent = new Intent(OfferRepurchaseAgreementSign.this, OfferRepurchaseAgreementActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("names", item.name);
				bundle.putString("nexturl", item.url);
				bundle.putInt("page_key", pageKey);
				bundle.putBoolean("ISSHOWTITLE",false);
				// encode_type is added only for this market flag value. Otherwise the page is
				// opened without it.
				if (AppConfig.getMarketFlag() == 8635){
					bundle.putString("encode_type", "GBK");
				}
				intent.putExtras(bundle);
				// Request code 0. onActivityResult does not check the request code.
				OfferRepurchaseAgreementSign.this.startActivityForResult(intent, 0);
			}
		}
	};
	
	// 提交签约
	private void submitSign(String url, String market, String account) {
		// Uses the same 12380 query as the logoff screen. The only difference is field 1026, which
		// is 0 here and 1 there.
		QueryResult query = TradeSession.createQuery("12380").put("1026", 0).put("1864", url).put("1021", market).put("1019", account);
		Packet[] packets = { new Packet(query.build()) };
		signRequest = new TradeRequest(packets);
		registRequestListener(signRequest);
		sendRequest(signRequest, true);
	}

	/**
	 * Both requests are kept so that handleResponse can tell replies apart by object identity.
	 */
	private TradeRequest signRequest = null;
	private TradeRequest accountRequest = null;

	public void requestAccounts() {
		// Nothing is sent when not logged in. accounts then stays null and the sign button does
		// nothing.
		if (TradeSession.isLoggedIn()) {
			QueryResult request = TradeSession.createQuery("12376").put("1026", "3");
			Packet[] packets = { new Packet(request.build()) };
			accountRequest = new TradeRequest(packets);
			registRequestListener(accountRequest);
			sendRequest(accountRequest, true);
		}
	}

	@Override
	public void handleResponse(Request2 request, Response2 response) {
		super.handleResponse(request, response);
		Packet packet = ((TradeResponse) response).getPacket();
		// Parsing proceeds only when this returns true.
		if (Packet.showFailToastIfNull(packet, this)) {
			QueryResult result = QueryResult.parse(packet.getData());
			if (request == accountRequest) {
				if (!result.isSuccess()) {
					showMessage(result.getMessage(), true);
				} else if (result.getRowCount() > 0) {
					// Only row 0 is read. The account list and the shared url, protocols and
					// remark all come from it.
					String checkygpz = Functions.nonNull(result.getString(0, "1326"));
					String checkygurl = Functions.nonNull(result.getString(0, "1864"));
					String checkygal = Functions.nonNull(result.getString(0, "1867"));
					String remark = Functions.nonNull(result.getString(0, "1800"));
					// 1326 lists accounts split by "|", each "market,account,enabled". For example
					// "A,11,1|B,22,0" gives two items. An item with fewer than three comma
					// fields is skipped.
					String[] ygpz = checkygpz.split("\\|");
					ArrayList<AccountItem> temp = new ArrayList<OfferRepurchaseAgreementSign.AccountItem>();
					for (String item : ygpz) {
						AccountItem ai = new AccountItem();
						String[] temp1 = item.split(",");
						if (temp1.length < 3) {
							continue;
						}
						ai.market = temp1[0];
						ai.account = temp1[1];
						ai.enabled = temp1[2];
						ai.url = checkygurl;
						ai.protocols = parseProtocols(checkygal);
						ai.remark = remark;
						temp.add(ai);
					}
					// The list is sorted before it is stored and shown, so dropdown positions and
					// accounts indexes agree.
					Collections.sort(temp, accountOrder);
					accounts = temp;
					fillAccountDropdown();
				}else{
					showMessage("您暂无可开通权限的账户！", true);
				}
			} else if (request == signRequest) {
				if (!result.isSuccess()) {
					showMessage(result.getMessage());
				} else {
					// The success dialog shows field 1208. Confirming it opens
					// OfferRepurchaseAutoBalance and closes this screen.
					showDialog(null, Functions.nonNull(result.getString(0, "1208")), getString(R.string.confirm), null, new CommonDialog.DialogListener(){
						@Override
						public void onListener() {
							startScreen(OfferRepurchaseAutoBalance.class);
							finish();
						}
					}, null, null);
				}
			}
		}
	}

	private void fillAccountDropdown() {
		ArrayList<String> accountlist = new ArrayList<String>();
		for (AccountItem item : accounts) {
			// An enabled flag of "1" gets the already-opened label, and any other value gets the
			// not-opened label.
			String temp = "1".equals(item.enabled) ? " （已开通）" : " （未开通）";
			accountlist.add(TradeSession.getMarketName(item.market) + " " + item.account + temp);
		}
		// Index 0 is passed as the starting selection.
		accountSpinner.setData(accountlist, 0, true);	
	}
	
	/**
	 * Splits on the character with code 2, escaped for the regex, and keeps trailing empty fields
	 * because of the -1 limit. The fields are then grouped by four: 8 fields give 2 protocols, 9
	 * fields also give 2 with the last field dropped, and an empty string gives one field and no
	 * protocols.
	 */
	private ArrayList<ProtocolItem> parseProtocols(String raw) {
		ArrayList<ProtocolItem> protocols = new ArrayList<ProtocolItem>();
		String[] temp = raw.split("\\" + String.valueOf((char) 2), -1);
		int i = temp.length / 4;
		for (int j = 0; j < i; j++) {
			String pname = temp[j * 4 + 0];
			String pcode = temp[j * 4 + 1];
			String pal = temp[j * 4 + 2];
			String url = temp[j * 4 + 3];
			ProtocolItem protocol = new ProtocolItem();
			protocol.name = pname;
			protocol.code = pcode;
			protocol.signed = pal;
			protocol.url = url;
			protocols.add(protocol);
		}
		return protocols;
	}

	/**
	 * Orders accounts by the third column of TradeSession.accounts, highest first. Accounts
	 * not in the table count as 0, and a later matching row overrides an earlier one.
	 */
	private final Comparator<AccountItem> accountOrder = new Comparator<AccountItem>() {
		@Override
		public int compare(AccountItem object1, AccountItem object2) {			
			int a = 0;
			int b = 0;
			for (int i = 0; i < TradeSession.accounts.length; i++) {
				if (TradeSession.accounts[i][0].equals(object1.market) && TradeSession.accounts[i][1].equals(object1.account)) {
					a = CommonUtils.parseIntOrZero(TradeSession.accounts[i][2]);
				}
				if (TradeSession.accounts[i][0].equals(object2.market) && TradeSession.accounts[i][1].equals(object2.account)) {
					b = CommonUtils.parseIntOrZero(TradeSession.accounts[i][2]);
				}
			}
			// A higher third-column value sorts first. For example a=2 and b=5 return 3, so
			// object2 comes before object1.
			return b - a;
		}
	};
	
	@Override
	public boolean onHeaderButtonClick(View v) {
		// Only tag 0 is handled, and it closes the screen.
		int id = (Integer) v.getTag();
		if (id == 0) {
			finish();
		}
		return false;
	}

	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		// The title is the menu string with the opening suffix appended.
		config.title = getResources().getString(R.string.TradeMenu_OfferRepurchase)+ "权限开通";
		config.style = 40;
		config.listener = this;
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

}
