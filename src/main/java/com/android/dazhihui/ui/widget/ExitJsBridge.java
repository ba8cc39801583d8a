/*
 * Exposes onExit to JavaScript in a WebView: the page passes a text, which is shown as a short
 * toast when it is non-empty, and the hosting activity is then finished.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

public class ExitJsBridge {

    private Activity activity;
	
	public ExitJsBridge(Activity activity) {
		this.activity = activity;
	}
	
    @JavascriptInterface
    public void onExit(String tradeType){
    	if(tradeType != null && !tradeType.equals("")){
	    	Toast.makeText(activity.getApplicationContext(), tradeType, Toast.LENGTH_SHORT).show();
    	}
    	activity.finish();
    }

}
