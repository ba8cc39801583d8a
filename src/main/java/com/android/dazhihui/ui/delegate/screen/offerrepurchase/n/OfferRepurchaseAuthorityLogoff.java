/*
 * Lets the user pick an account whose permission is already opened and revoke it. init sends the
 * same 12376 account query as the signing screen, but handleResponse keeps only items whose
 * enabled flag is "1", then sorts them and fills the dropdown. The logoff button sends query 12380
 * with field 1026 set to 1 for the selected account and shows the reply text. The cancel button
 * and header tag 0 close the screen.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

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
import com.android.dazhihui.ui.widget.DropDownEditTextView3;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.CommonUtils;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class OfferRepurchaseAuthorityLogoff extends DelegateBaseActivity implements View.OnClickListener, DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
	private DzhHeader header;
	private DropDownEditTextView3 accountSpinner;
	private Button cancelButton;
	private Button logoffButton;
	/**
	 * Holds only items whose enabled flag is "1". It stays null when the reply has none.
	 */
	private ArrayList<AccountItem> accounts;
	/**
	 * Has the same shape as the signing screen's item, filled from field 1326 plus the row's 1864,
	 * 1867 and 1800 values.
	 */
	static class AccountItem {
		String market;
		String account;
		String enabled;
		String url;
		ArrayList<ProtocolItem> protocols;
		String remark;
	}

	static class ProtocolItem {
		String name;
		String code;
		String signed;
		// 协议链接地址
		String url;
	}

	@Override
	protected void init(Bundle bundle) {
		super.init(bundle);
		setContentView(R.layout.offerrepurchase_authority_logoff_layout);
		initViews();
		requestAccounts();
	}

	private void initViews() {
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);

		// 账户dropDown
		accountSpinner = (DropDownEditTextView3) findViewById(R.id.spAccount);
		accountSpinner.setEditable(false);
		accountSpinner.setSelectIcon(R.drawable.arrow_right_contract);

		// 取消按钮
		cancelButton = (Button) findViewById(R.id.btnCancel);
		// 注销权限按钮
		logoffButton = (Button) findViewById(R.id.btnLogoff);

		cancelButton.setOnClickListener(this);
		logoffButton.setOnClickListener(this);
	}

	/**
	 * Kept so that handleResponse can match replies to requests by identity.
	 */
	private TradeRequest accountRequest = null;
	private TradeRequest logoffRequest = null;

	@Override
	public void handleResponse(Request2 request, Response2 response) {
		super.handleResponse(request, response);
		Packet packet = ((TradeResponse) response).getPacket();
		if (Packet.showFailToastIfNull(packet, this)) {
			QueryResult result = QueryResult.parse(packet.getData());
			if (request == accountRequest) {
				if (!result.isSuccess()) {
					showMessage(result.getMessage(), true);
				} else {
					// The list is created even for a zero-row reply, so an empty result still
					// reaches the "no account" message below.
					ArrayList<AccountItem> temp = new ArrayList<AccountItem>();
					if (result.getRowCount() > 0) {
						String checkygpz = Functions.nonNull(result.getString(0, "1326"));
						String checkygurl = Functions.nonNull(result.getString(0, "1864"));
						String checkygal = Functions.nonNull(result.getString(0, "1867"));
						String remark = Functions.nonNull(result.getString(0, "1800"));
						String[] ygpz = checkygpz.split("\\|");
						for (String item : ygpz) {
							AccountItem ai = new AccountItem();
							String[] temp1 = item.split(",");
							if (temp1.length < 3) {
								continue;
							}
							ai.market = temp1[0];
							ai.account = temp1[1];
							ai.enabled = temp1[2];
							// Items with any other enabled value are skipped. For example
							// "A,11,1|B,22,0" keeps only the A account.
							if("1".equals(ai.enabled)){
								ai.url = checkygurl;
								ai.protocols = parseProtocols(checkygal);
								ai.remark = remark;
								temp.add(ai);
							}
						}
						
					}
					// accounts and the dropdown are updated only when something matched. Otherwise
					// any earlier list stays as it was.
					if(temp.size()>0){
						Collections.sort(temp, accountOrder);
						accounts = temp;
						fillAccountDropdown();
					}
					if(temp.isEmpty()){
						showMessage("您暂无可注销权限的账户！", true);
					}
				}
			} else if (request == logoffRequest) {
				if (!result.isSuccess()) {
					showMessage(result.getMessage());
				} else {
					// On success, field 1208 of row 0 is shown as the message.
					showMessage(Functions.nonNull(result.getString(0, "1208")), true);
				}
			}
		}
	}

	private void fillAccountDropdown() {
		ArrayList<String> accountlist = new ArrayList<String>();
		for (AccountItem item : accounts) {
			// Every stored item already has enabled "1", so this check drops nothing and dropdown
			// positions stay aligned with accounts.
			if("1".equals(item.enabled)){
				accountlist.add(TradeSession.getMarketName(item.market) + " " + item.account);
			}
		}
		accountSpinner.setData(accountlist, 0, true);
	}
	
	private ArrayList<ProtocolItem> parseProtocols(String raw) {
		ArrayList<ProtocolItem> protocols = new ArrayList<ProtocolItem>();
		// The character with code 2 is escaped for the regex, and the -1 limit keeps empty
		// trailing fields. The fields are grouped by four, so 8 fields give 2 protocols and 7 give
		// 1.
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

	public void requestAccounts() {
		// Without a login no query is sent and the logoff button reports that no account was
		// found.
		if (TradeSession.isLoggedIn()) {
			QueryResult request = TradeSession.createQuery("12376").put("1026", "3");
			Packet[] packets = { new Packet(request.build()) };
			accountRequest = new TradeRequest(packets);
			registRequestListener(accountRequest);
			sendRequest(accountRequest, true);
		}
	}

	/**
	 * Highest third column of TradeSession.accounts first. Unmatched accounts count as 0, and
	 * a later matching row overrides.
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

			// A higher third-column value sorts earlier. For example a=1 and b=4 return 3, so
			// object2 goes first.
			return b - a;
		}
	};

	@Override
	public void onClick(View v) {
		// This single listener serves both buttons and tells them apart by view id.
		if (v.getId() == R.id.btnCancel) {
			finish();
		} else if (R.id.btnLogoff == v.getId()) {
			if(accounts != null && !accounts.isEmpty()){
				// The dropdown's selected position indexes the sorted accounts list directly.
				AccountItem item = accounts.get(accountSpinner.getSelectedItemPosition());
				submitLogoff(item.url, item.market, item.account);
			}else{
				showMessage("未取到可注销权限的账户！", true);
			}
		}
	}

	// 注销权限
	private void submitLogoff(String url, String market, String account) {
		// Field 1026 is 1 here, where the signing screen sends 0. url, market and account come
		// from the selected item.
		QueryResult query = TradeSession.createQuery("12380").put("1026", 1).put("1864", url).put("1021", market).put("1019", account);
		Packet[] packets = { new Packet(query.build()) };
		logoffRequest = new TradeRequest(packets);
		registRequestListener(logoffRequest);
		sendRequest(logoffRequest, true);
	}

	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		config.title = "权限注销";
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

	@Override
	public boolean onHeaderButtonClick(View v) {
		// The header stores its button index in the tag. Only 0 is handled, and it closes the
		// screen.
		int id = (Integer) v.getTag();
		if (id == 0) {
			finish();
		}
		return false;
	}
}
