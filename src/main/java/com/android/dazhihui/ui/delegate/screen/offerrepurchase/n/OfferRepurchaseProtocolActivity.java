/*
 * Checks whether the user can sign the offer-repurchase electronic agreement and, when possible,
 * opens the signing screen. init reads the screen title from the intent, sets up the header and
 * sends a single query. handleResponse reads the one returned row and either reports why signing
 * cannot go ahead or passes the agreement fields to the signing screen. The header's refresh
 * button sends the query again.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoElectronSign;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Hashtable;

public class OfferRepurchaseProtocolActivity extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
	private TradeRequest protocolRequest;

	private String markName;

	private DzhHeader header;

	private ArrayList<String[]> rows;

	@Override
	protected void init(Bundle savedInstanceState) {

		super.init(savedInstanceState);

		// readIntent runs before initHeader, so markName is already set when configureHeader uses
		// it as the title.
		setContentView(R.layout.trade_fundmenu);

		// 读取Intent
		readIntent();

		// 初始化Header
		initHeader();

		// 请求签署协议
		requestProtocol(true);
	}

	/**
	 * 读取传递过来的参数
	 */
	private void readIntent() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras, markName stays null.
		if (bundle != null) {
			markName = bundle.getString("name_Mark", "");
		}
		rows = new ArrayList<>();
	}

	/**
	 * 初始化Header
	 */
	private void initHeader() {
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);
		ListView listView = (ListView) findViewById(R.id.FundMenu_ListView);
	}

	/**
	 * 请求协议签署
	 */
	private void requestProtocol(boolean is) {
		// The query is "12376" with field "1026" set to "3". The boolean says whether the send
		// shows a progress dialog.
		QueryResult queryResult = TradeSession.createQuery("12376").put("1026", "3");
		Packet[] packets = new Packet[] { new Packet(queryResult.build()) };
		protocolRequest = new TradeRequest(packets);
		registRequestListener(protocolRequest);
		sendRequest(protocolRequest, is);
	}

	@Override
	public void handleResponse(Request2 request2, Response2 response2) {

		super.handleResponse(request2, response2);

		TradeResponse response = (TradeResponse) response2;

		Packet pack = response.getPacket();
		// A missing packet is handled through the shared fail toast and stops processing.
		if (!Packet.showFailToastIfNull(pack, this)) {
			return;
		}

		if (request2 == protocolRequest) {
			QueryResult result = QueryResult.parse(pack.getData());
			if (!result.isSuccess()) {
				showMessage(result.getMessage());
				return;
			}

			int count = result.getRowCount();
			if (count <= 0) {
				return;
			}
			Hashtable<String, String>[] data = result.getRows();
			// Only a reply with exactly one row goes on. Zero rows, or more than one, are dropped
			// without a message.
			if (data != null && data.length == 1) {
				Hashtable<String, String> info = data[0];

				String signStatus = Functions.nonNull(info.get("1863"));

				// A status of "1" (signed) or "2" (cancelled) only shows a message.
				if (signStatus.equals("1")) {
					// 已签署
					showMessage("\t\t已签署");
					return;
				} else if (signStatus.equals("2")) {
					// 已取消
					showMessage("\t\t已取消");
					return;
				}

				String stateAllowTreaty = Functions.nonNull(info.get("1871"));// 是否允许签约
				// "0" in "1871" blocks signing. Any other value, including a missing one, lets it
				// go on.
				if (stateAllowTreaty.equals("0")) {
					showMessage("不允许签约");
					return;
				}

				String strAccType = Functions.nonNull(info.get("1021"));
				String strAccount = Functions.nonNull(info.get("1862"));
				String strPosCode = Functions.nonNull(info.get("1043"));
				String strType = Functions.nonNull(info.get("1819"));
				String strCode = Functions.nonNull(info.get("1090"));
				String strCompany = Functions.nonNull(info.get("1115"));
				String strProtocolText = Functions.nonNull(info.get("1864"));
				String strProtocolPrompt = Functions.nonNull(info.get("1865"));
				String strBackCode = Functions.nonNull(info.get("1866"));
				String strDocument = Functions.nonNull(info.get("1867"));

				String callARG = Functions.nonNull(info.get("1800"));

				String limits = Functions.nonNull(info.get("6007"));
				String capital = Functions.nonNull(info.get("6008"));

				// The signing screen gets id 12376 and the offer-repurchase flag, so it knows
				// which agreement it is handling.
				Bundle options = new Bundle();
				options.putInt("id_Mark", 12376);
				options.putBoolean("isofferrepurchase", true);
				options.putString("id_fundcode", strCode);
				options.putString("id_fundcompany", strCompany);
				options.putString("id_document", strDocument);
				options.putString("id_callARG", callARG);
				options.putString("id_protocol", strProtocolText);
				options.putString("id_prompttext", strProtocolPrompt);
				options.putString("id_signtype", strType);
				options.putString("id_accounttype", strAccType);
				options.putString("id_limits", limits);
				options.putString("id_captial", capital);

				startScreen(CashBaoElectronSign.class, options);
			}
		}
	}

	@Override
	public boolean onHeaderButtonClick(View v) {
		Integer index = (Integer) (v.getTag());
		// Tag 0 closes the screen, and every other tag re-sends the protocol query. A null tag
		// fails when the switch unboxes it.
		switch (index) {
		case 0: {
			finish();
		}
			break;
		default:
			requestProtocol(true);
			break;
		}
		return false;
	}

	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		config.title = markName;
		config.style = 8232;
		config.rightIcon = getResources().getDrawable(R.drawable.icon_refresh);
		config.listener = this;
	}

	@Override
	public void setHeader(DzhHeader header) {
		// Keeps the header instance given by the callback, which applyTheme then refreshes.
		this.header = header;
	}

	@Override
	protected void applyTheme(ScreenState screenState) {

		super.applyTheme(screenState);

		// After the theme changes, the header is refreshed so it picks up the new style.
		header.refresh();
	}
}
