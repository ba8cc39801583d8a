/*
 * Shows a list of institutions fetched from the trade server and opens a risk evaluation screen
 * for the one the user taps. init builds the views, attaches the click listener and header, then
 * sends a query only when a trade session is logged in. handleResponse fills two parallel arrays
 * from the reply: codes kept in institutionCodes and numbered names shown in the list. A click
 * looks up the code at the same position and passes it to RiskEvaluationNew with type 7.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.adapter.ChildTextAdapter;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

public class OtcInstitutionList extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback{
	private DzhHeader header;
	private ListView listView;
	private TradeRequest institutionRequest;
	/**
	 * Filled from column "6110" in row order, so index i matches list row i; stays null until a
	 * successful non-empty reply, and no rows exist to click before then.
	 */
	private String[] institutionCodes;

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.otc_institution_list);
		initViews();
		setItemClickListener();
		initHeader();
		// Runs last, after listView exists, because the reply handler sets the adapter on it.
		requestInstitutions();
	}
	private void initViews() {
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		listView = (ListView) findViewById(R.id.listView);
	}
	
	private void setItemClickListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				 Bundle extras = new Bundle();
				 extras.putInt("type", 7);
				 extras.putString("otcinstitutioncode", institutionCodes[position]);
				 startScreen(RiskEvaluationNew.class, extras);
			}
		});
	}

	private void initHeader() {
		header.setup(this, this);
	}
	
	private void requestInstitutions() {
		// When not logged in nothing is sent, so the list stays empty and institutionCodes stays
		// null.
		if(TradeSession.isLoggedIn()){
			QueryResult query = TradeSession.createQuery("12898").put("1011", "0").put("1026", "1").put("2315", "2");
			Packet data[] = {new Packet(query.build())};
			institutionRequest = new TradeRequest(data);
			registRequestListener(institutionRequest);
			sendRequest(institutionRequest);
		}
	}
	
	@Override
	public void handleResponse(Request2 request, Response2 baseResponse) {
		super.handleResponse(request, baseResponse);
		// Compared by reference, so replies to any other request reaching this screen are ignored
		// here.
		if (request == institutionRequest) {
			Packet pk = ((TradeResponse) baseResponse).getPacket();
			if( Packet.showFailToastIfNull(pk, this)){
				QueryResult result = QueryResult.parse(pk.getData());
				if(result.isSuccess()){
					int count = result.getRowCount();
					if(count > 0){
						institutionCodes = new String[count];
						String[] institutions = new String[count];
						for (int i = 0; i < count; i++) {
							institutionCodes[i] =  result.getString(i, "6110");
							// A missing column becomes "" so the Bundle extra and the label never
							// carry null.
							if(institutionCodes[i] == null){
								institutionCodes[i] = "";
							}
							institutions[i] = result.getString(i, "3195");
							if(institutions[i] == null){
								institutions[i] = "";
							}
						}
						// Numbering is a separate pass starting at 1: row 0 named "A" shows as
						// "1.A"; the codes array keeps no prefix.
						for (int i = 0; i < count; i++) {
							institutions[i] = (i+1 + ".") + institutions[i];
						}
						listView.setAdapter(new ChildTextAdapter(this, institutions));
					}else{
						// With zero rows a message is shown and no adapter is set.
						showMessage("无可做的风险测评", true);
					}
				}
			}
		}
	}
	
	@Override
	public boolean onHeaderButtonClick(View v) {
		int tag = (Integer) v.getTag();
		switch (tag) {
		// Tag 0 closes the screen and other tags do nothing; false is returned in every case.
		case 0:
			finish();
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void configureHeader(Context ctx, DzhHeader.HeaderConfig config) {
		config.style = 40;
		config.title = getResources().getString(R.string.HZ_OTCLCFXCP);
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
