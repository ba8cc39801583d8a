/*
 * Loads a list of agreements available to the account and shows it as a menu. init sends one 12474
 * request. handleResponse stores each returned row as four strings from fields 1819, 1925, 1956
 * and 1021, then shows column 2 as the labels. Tapping an entry opens ProtocolDetailScreen with
 * that row's full array, keyed by the TradeRightSet string, which is also the header title.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.adapter.ChildTextAdapter;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;

public class TradeSignProtocolScreen extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener,DzhHeader.HeaderCallback {

	private String titleText;
	private DzhHeader header;
	ListView menuListView;
	/**
	 * One four-string row per agreement, with index 2 as the list label. It stays null until a
	 * successful, non-empty reply arrives, and showProtocolList relies on it being set.
	 */
	String[][] protocolRows;
	
	private TradeRequest request;
	
	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		this.setContentView(R.layout.trade_signprotocol);
		titleText=getString(R.string.TradeRightSet);
		header = (DzhHeader)this.findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);
		menuListView = (ListView)findViewById(R.id.TradeMenu_ListView);
		// The request goes out once from init; the list fills only when its reply comes back.
		requestProtocolList();
	}
	
	private void requestProtocolList() {
		QueryResult qr = TradeSession.createQuery("12474");
		Packet[] ps = { new Packet(qr.build()) };
		request = new TradeRequest(ps);
		registRequestListener(request);
		sendRequest(request, true);
	}
	
	public void showProtocolList() {
		String[] menuItems = new String[this.protocolRows.length];
		for (int i = 0; i < this.protocolRows.length; i++) {
			menuItems[i] = this.protocolRows[i][2];
		}
		ChildTextAdapter menuAdapter = new ChildTextAdapter(this, menuItems);
		this.menuListView.setAdapter(menuAdapter);
		this.menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				String[] rowData = protocolRows[i];
				Bundle data = new Bundle();
				// The key is the localized TradeRightSet text, so the detail screen must read it
				// with the same resource string.
				data.putStringArray(getString(R.string.TradeRightSet), rowData);
				startScreen(ProtocolDetailScreen.class, data);
			}
		});
	}
	
	@Override
	public void handleResponse(Request2 request, Response2 response) {
		super.handleResponse(request, response);
		Packet packet = ((TradeResponse) response).getPacket();
		// A reply without a packet is ignored.
		if (packet == null)
			return;
		QueryResult qr = QueryResult.parse(packet.getData());
		if (request == this.request) {
			if (!qr.isSuccess()) {
				showMessage(qr.getMessage());
			} else {
				int rows = qr.getRowCount();
				// With zero rows the list is left empty and only a message is shown.
				if (rows == 0) {
					showMessage("无相关可用权限", true);
				} else {
					protocolRows = new String[rows][4];
					for (int i = 0; i < rows; i++) {
						// Fields missing from a row are stored as "".
						protocolRows[i][0] = qr.getString(i, "1819", "");
						protocolRows[i][1] = qr.getString(i, "1925", "");
						protocolRows[i][2] = qr.getString(i, "1956", "");
						protocolRows[i][3] = qr.getString(i, "1021", "");
					}
					this.showProtocolList();
				}
			}
		}
	}
	
	@Override
	public boolean onHeaderButtonClick(View v) {
		// The tag must be an Integer. Id 0 closes the screen, and the method returns false for
		// every button.
		int id = (Integer)v.getTag();
		if (id == 0) {
			this.finish();
		}
		return false;
	}
	
	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig headerData) {
		headerData.style = 40;
		headerData.title = this.titleText;
		headerData.listener = this;
	}
	
	@Override
	public void setHeader(DzhHeader header) {
		this.header = header;
	}
	
	@Override
	protected void applyTheme(ScreenState state) {
		super.applyTheme(state);
		// The header is refreshed after the theme is applied.
		this.header.refresh();
	}

}
