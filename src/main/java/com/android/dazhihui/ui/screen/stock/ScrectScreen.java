/*
 * Builds a diagnostic screen that shows the configured server addresses, the current dispatch and
 * market hosts, menu and news JSON URLs, the device and cloud IDs, version data and font scale,
 * and lets the user override two addresses. Both edit fields are prefilled from
 * ServerConnectionManager. Each save button checks the text and writes it to DatabaseManager under
 * "dispatch_address" or "max911_wt_address", and each clear button writes an empty string under
 * the same key. Every value is read once in init, so changes made elsewhere appear only when the
 * screen is built again.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.SessionInfo;
import com.android.dazhihui.db.DatabaseManager;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.R;

/**
* 隐藏界面
*/
public class ScrectScreen extends BaseActivity {
	
	/**
	 * Public and static, read once in init; when null the text view keeps its layout text.
	 */
	public static String currentDiaodu;//调度参数
	/**
	 * When null the whole tr_szdiaodu row is hidden rather than shown empty.
	 */
	public static String szDiaodu;//深圳调度参数
	
	@Override
	public void init(Bundle savedInstanceState) {
		
		setContentView(R.layout.secret);
		
	    TextView t_diaodu = (TextView)findViewById(R.id.tv_diaodu);
	    // Each entry is trimmed and followed by a newline, so {" a ", "b"} shows as "a\nb\n"; a
	    // null array leaves the view untouched.
	    String[] servers = AppConfig.getServerAddresses();
	    if (servers != null)
	    {
	    	StringBuffer sb = new StringBuffer(); 
	        for (int i = 0; i < servers.length; ++i)
	        {
	        	sb.append(servers[i].trim() + "\n");
	        }
	        t_diaodu.setText(sb.toString());
	    }
	    // Special dispatch mode hides this row even though its text was already filled above.
	    if(AppConfig.isSpecialDispatchMode())
	    {
	    	findViewById(R.id.tr_diaodu).setVisibility(View.GONE);
	    }
	    
	    //当前调度
		TextView tv_current_diaodu = (TextView)findViewById(R.id.tv_current_diaodu);
		if(currentDiaodu != null)
		{
			tv_current_diaodu.setText(currentDiaodu);
		}
		
		//深圳调度
		TextView tv_sz_diaodu = (TextView)findViewById(R.id.tv_sz_diaodu);
		if (szDiaodu != null) {
			tv_sz_diaodu.setText(szDiaodu);
		} 
		else
		{
			findViewById(R.id.tr_szdiaodu).setVisibility(View.GONE);
		}
		
		//深圳行情
		TextView tv_sz_hangqing = (TextView)findViewById(R.id.tv_sz_hangqing);
		// A null host hides the row; otherwise it shows as host:port.
		if(SessionInfo.getInstance().getHost() != null)
		{
			tv_sz_hangqing.setText(SessionInfo.getInstance().getHost() + ":" + SessionInfo.getInstance().getPort());
		} 
		else
		{
			findViewById(R.id.tr_szhangqing).setVisibility(View.GONE);
		}
	      
	    TextView hq_json=(TextView)findViewById(R.id.hq_json);
		TextView zx_json=(TextView)findViewById(R.id.zx_json);
		
		hq_json.setText(AppConfig.getMarketMenuUrl());
		zx_json.setText(AppConfig.getNewsTitleJsonUrl());
		
		final EditText text = (EditText)findViewById(R.id.sce_et);
		// Prefilled as ip:port; the market save button checks this exact text.
		text.setText(ServerConnectionManager.getInstance().getServerIp() +
				":" + ServerConnectionManager.getInstance().getServerPort());
		text.setFocusable(true);
		final EditText tradeEt = (EditText) findViewById(R.id.sce_et_trade);
		// Shown as host:id, plus ":name" only when the name is non-empty, so host h, id 5 and name
		// n give "h:5:n".
		String address = ServerConnectionManager.getInstance().getPendingHost() + ":" +
				ServerConnectionManager.getInstance().getPendingId();
		if (!TextUtils.isEmpty(ServerConnectionManager.getInstance().getPendingName())) {
			address = address + ":" + ServerConnectionManager.getInstance().getPendingName();
		}
		tradeEt.setText(address);
		tradeEt.setFocusable(true);
		TextView sce_tx1 = (TextView)findViewById(R.id.sce_tx1);
		sce_tx1.setText(AppConfig.getMarketFlag()+"");
		TextView tv_device_id = (TextView)findViewById(R.id.tv_device_id);
		tv_device_id.setText(ServerConnectionManager.getInstance().getDeviceId());
		TextView tv_cloud_id=(TextView)findViewById(R.id.tv_cloud_id);
		// Both this view and sce_tx2 show the cloud ID; concatenating with "" turns the value into
		// text.
		tv_cloud_id.setText(SessionInfo.getInstance().getCloudId()+"");
		TextView sce_tx2 = (TextView)findViewById(R.id.sce_tx2);
		sce_tx2.setText(SessionInfo.getInstance().getCloudId()+"");
		TextView sce_tx3 = (TextView)findViewById(R.id.sce_tx3);
		sce_tx3.setText(String.valueOf(ServerConnectionManager.getInstance().getVersionName()));
		TextView sce_tx4 = (TextView)findViewById(R.id.sce_tx4);
		sce_tx4.setText(ServerConnectionManager.getInstance().isDebuggable() ? "是" : "否");
		TextView sce_tx5 = (TextView)findViewById(R.id.sce_tx5);
		String systemId = ServerConnectionManager.getInstance().getSystemId();
		// A null system ID is shown as the literal text "null".
		sce_tx5.setText(systemId==null ? "null" : systemId);
		TextView sce_tx6 = (TextView)findViewById(R.id.sce_tx6);
		sce_tx6.setText(ServerConnectionManager.getInstance().getFontScale()+"");

		try {
			// If the package lookup throws NameNotFoundException the error is ignored and the
			// version view keeps its layout text.
			PackageInfo packInfo = getPackageManager().getPackageInfo(getPackageName(),PackageManager.GET_CONFIGURATIONS);
			int versionCode = packInfo.versionCode;
			TextView sce_ver_code = (TextView) findViewById(R.id.version_code);
			sce_ver_code.setText(String.valueOf(versionCode));
		} catch (NameNotFoundException e) {
		}
		
		//首页Json文件
	    ((TextView)findViewById(R.id.tv_home_json)).setText(AppConfig.getHomePageUrl());
		
		Button killButton = (Button) findViewById(R.id.btn_kill);
		killButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The exception escapes the click handler on the main thread, so it reaches the
				// uncaught exception handler and the app process ends.
				throw new RuntimeException("KillAppTest");
			}
		});
		
		Button btn_wt = (Button) findViewById(R.id.sce_btn_wt);
		btn_wt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String wt_txt = tradeEt.getText().toString().trim();
				String[] wt = wt_txt.split(":");
				if (wt.length > 1 && TradeSession.isValidAddress(wt[0])) {
					DatabaseManager dm = DatabaseManager.getInstance();
					dm.putString("max911_wt_address", wt_txt);
					// The manager is fetched and closed again on every click, after the write.
					dm.close();
					String msg2 = getResources().getString(R.string.set_success);
					Toast toast = Toast.makeText(ScrectScreen.this, msg2, Toast.LENGTH_LONG);
					toast.show();
				} else {
					showMessage("非法地址!");
				}
			}
		});
		Button btn_hq = (Button) findViewById(R.id.sce_btn_hq);
		btn_hq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String hq_txt = text.getText().toString().trim();
				String[] hq = hq_txt.split(":");
				// Same rule as the trade address: at least two colon-separated parts and a valid
				// first part, with the full trimmed text stored under "dispatch_address".
				if ((hq.length > 1) && TradeSession.isValidAddress(hq[0])) {
					DatabaseManager dm = DatabaseManager.getInstance();
					dm.putString("dispatch_address", hq_txt);
					dm.close();
					String msg1 = getResources().getString(R.string.set_success);
					Toast toast = Toast.makeText(ScrectScreen.this, msg1, Toast.LENGTH_LONG);
					toast.show();
				} else {
					showMessage("非法地址!");
				}
			}
		});
		
		Button clearBtnWt = (Button) findViewById(R.id.clear_btn_wt);
		clearBtnWt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DatabaseManager dm = DatabaseManager.getInstance();
				// Clearing stores an empty string under the key instead of removing it.
				dm.putString("max911_wt_address", "");
				dm.close();
				String msg2 = getResources().getString(R.string.set_success);
				Toast toast = Toast.makeText(ScrectScreen.this, msg2, Toast.LENGTH_LONG);
				toast.show();
			}
		});
		
		Button clearBtnHq = (Button)findViewById(R.id.clear_btn_hq);
		clearBtnHq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DatabaseManager dm = DatabaseManager.getInstance();
				dm.putString("dispatch_address", "");
				dm.close();
				String msg2 = getResources().getString(R.string.set_success);
				Toast toast = Toast.makeText(ScrectScreen.this, msg2, Toast.LENGTH_LONG);
				toast.show();
			}
		});
		
		// Without globalFlag the crash button keeps its layout visibility and gets no listener.
		if(AppConfig.globalFlag)
		{
			Button clearBtnCrash = (Button) findViewById(R.id.clear_btn_crash);
			clearBtnCrash.setVisibility(View.VISIBLE);
			clearBtnCrash.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// deliberate crash for testing
					int index = 10 / 0;
				}
			});
		}
		final EditText webText = (EditText)findViewById(R.id.webview_url);
		// This is only a hint; the field itself starts empty.
		webText.setHint("输入网址:http://");

		((Button)findViewById(R.id.webview_btn)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = webText.getText().toString();
				// The raw field text is passed on with no trimming or checking, and both extra
				// arguments are null.
				StockNavigator.openUrl(url, ScrectScreen.this, null, null);
			}
		});

	}
	
}
