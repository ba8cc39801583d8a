/*
 * Asks for a password for the account held in StockOptionsState.optionSetV and sends it, with
 * login and session parameters, in one 12234 request. A successful reply with rows becomes
 * StockOptionsState.accountList, and every item holds the entered password.
 * StockOptionsLockActivity then opens with the same category and this screen closes. An empty
 * successful reply leaves the screen open with no message, and a failed reply shows its message.
 * Network errors and timeouts are prompted only while this activity is the current one.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.db.AppSettings;
import com.android.dazhihui.app.ActivityTracker;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.session.AccountSessionManager;
import com.android.dazhihui.ui.delegate.helper.TradeConfig;
import com.android.dazhihui.ui.delegate.model.DataBuffer;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

import java.util.ArrayList;

public class StockOptionsSecondVerify extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback{
	
	private TradeRequest verifyRequest;

	private EditText accountEdit, passwordEdit;
	
	private Button confirmButton;
	
	/**
	 * Read from the intent's "category" extra and null when no extras arrive. It serves both as
	 * the header title and as the extra passed on to StockOptionsLockActivity.
	 */
	private String category;
	private DzhHeader header;



	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		
		setContentView(R.layout.margin_col_verify);
		
		Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            category = bundle.getString("category");
        }
		
		// The header is assigned here, since setHeader is empty, and applyTheme depends on this
		// assignment.
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setOnHeaderButtonClickListener(this);
		header.setup(this, this);

		accountEdit = (EditText) findViewById(R.id.editText1);
		passwordEdit = (EditText) findViewById(R.id.editText2);	
		confirmButton = (Button) findViewById(R.id.button1);

		// The account cannot be edited here. It shows StockOptionsState.optionSetV, or an empty
		// string when that is null.
		accountEdit.setFocusable(false);
		accountEdit.setText(StockOptionsState.optionSetV != null ? StockOptionsState.optionSetV : "");
		
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty password stops here with a toast and no request; any other text, even
				// spaces, is sent.
				if (passwordEdit.getText().toString().equals("")) {
					Toast toast = Toast.makeText(StockOptionsSecondVerify.this, "请输入密码", Toast.LENGTH_SHORT);
					toast.show();
					return;
				}
				sendVerifyRequest();
			}
		});
		
	}
	
	private void sendVerifyRequest() {
		Packet packet;
		String account = accountEdit.getText().toString(); 
		
		String password = passwordEdit.getText().toString(); 		
		
		// optionSetW is sent under key 1021, or an empty string when it is null.
		String set = StockOptionsState.optionSetW != null ? StockOptionsState.optionSetW : "";
		
		QueryResult query = new QueryResult("12234");
        // The session refresh runs before TradeConfig.sessionKey is read into the query.
        AccountSessionManager.getInstance().refreshSession();
            // The same account text is sent under both 1016 and 1019.
            query.put("21010", TradeConfig.sessionKey).put("1203", AppSettings.mobileLoginInfo[0]).put("1205", "13")
                .put("1207", "0").put("1016", account).put("1019", account).put("1005", "").put("1030", password)
                .put("1330", "1").put("1021", set).put("1202", "android " + ServerConnectionManager.getInstance().getVersionName());

            query.put("6129", TradeSession.getParam6129())
                    .put("6130", TradeSession.getParam6130())
                    .put("6131", TradeSession.getParam6131())
                    .put("6260", TradeSession.getParam6260())
                    .put("6183", TradeSession.getParam6183())
                    .put("1750", TradeSession.getSessionId())
                    .put("2606", TradeSession.getParam2606(DzhApplication.getInstance().getApplicationContext()))
                    .put("6296", TradeSession.getParam6296())
                    .put("6297", TradeSession.getParam6297())
                    .put("6298", TradeSession.getParam6298());
                                                          
		packet = new Packet(query.build());
		// verifyRequest is stored so that handleResponse acts only on the reply to this request.
		verifyRequest = new TradeRequest(new Packet[] { packet });
		registRequestListener(verifyRequest);
		sendRequest(verifyRequest, true);
	}
	
	@Override
	public void handleResponse(Request2 request, Response2 response) {
		super.handleResponse(request, response);
		String tip = "　　网络连接异常..";
		if (request == verifyRequest) {
			Packet packet = ((TradeResponse) response).getPacket();
			// When this returns true the packet's data is parsed; otherwise the generic network
			// tip is shown.
			if (Packet.showFailToastIfNull(packet, this)) {
				byte[] bytes = packet.getData();
				DataBuffer.bytesToString(bytes);
				QueryResult queryResult = QueryResult.parse(bytes);
				boolean isSuccess = queryResult.isSuccess();
				if (isSuccess){
					
					int nRowCount = queryResult.getRowCount();
					
					// With zero rows nothing below runs, so the screen stays open even though the
					// reply succeeded.
					if (nRowCount != 0) {
						ArrayList<StockOptionsState.StockOptionsItem> stockEntries = new ArrayList<StockOptionsState.StockOptionsItem>();
						for (int i = 0; i < nRowCount; i++) {
							// Rows whose 1021 value is "17" or "21" are skipped. The saved list
							// can therefore be empty even when rows came back, and the lock screen
							// still opens.
							if (queryResult.getString(i,"1021").equals("17") || queryResult.getString(i,"1021").equals("21")) {
								continue;
							}
							
							StockOptionsState.StockOptionsItem stockEntry = new StockOptionsState.StockOptionsItem();
							
							stockEntry.displayName = queryResult.getString(i,"1020");
							stockEntry.shareholderCode = queryResult.getString(i,"1016");
							stockEntry.stockCode = queryResult.getString(i,"1021");
							stockEntry.accountId = queryResult.getString(i,"1019");
							stockEntry.lockedFlag = queryResult.getString(i,"1394");
							stockEntry.reservedFieldF = queryResult.getString(i,"1005");
							stockEntry.reservedFieldG = queryResult.getString(i,"1059");
							// Each kept item gets the password as typed, read again from the field
							// when the reply arrives.
							stockEntry.reservedFieldH = passwordEdit.getText().toString();
							stockEntries.add(stockEntry);
							
						}						
						// The whole list replaces accountList, and flagEnabled is cleared before
						// the lock screen starts.
						StockOptionsState.accountList = stockEntries;
						StockOptionsState.flagEnabled = false;						
						Bundle bundle = new Bundle();
						bundle.putString("category", category);
						startScreen(StockOptionsLockActivity.class, bundle);					
						finish();
					}
				} else
					showMessage(queryResult.getMessage());
			} else {
				showMessage(tip);
			}
		}
	}
	
	@Override
	public void netException(Request2 request, Exception ex) {
		super.netException(request, ex);
		// The prompt appears only when this is the tracked current activity, so a screen in the
		// background shows no error.
		if (this == ActivityTracker.getInstance().getCurrentActivity())
			promptError(9);
	}
	
	@Override
	public void handleTimeout(Request2 request) {
		super.handleTimeout(request);
		if (this == ActivityTracker.getInstance().getCurrentActivity())
			promptError(1);
	}

	@Override
	public boolean onHeaderButtonClick(View item) {

		switch ((Integer) item.getTag()) { 
	    case 0: 
	        finish(); 
	        break; 
	    default: 
	        break; 
	    }
		// true is returned for every tag, including tags that do nothing.
		return true;
	}
	
	@Override
	public void setHeader(DzhHeader header) {
	}
	
	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig hc) {
		hc.style = 40;
        hc.title = category == null ? "" : category;
	}
	@Override
	protected void applyTheme(ScreenState flag) {
		super.applyTheme(flag);
		header.refresh();
	}
}
