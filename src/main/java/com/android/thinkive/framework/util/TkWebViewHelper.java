package com.android.thinkive.framework.util;

import android.content.Context;

import com.android.thinkive.framework.view.MyWebView;
import com.android.thinkive.framework.view.TkWebChromeClient;

/**
 * Runs a piece of HTML (a server command page) in a hidden framework WebView, whose script talks
 * to the app through the H5 message bridge.
 */
public class TkWebViewHelper {

    private final Context mContext;
    private MyWebView mWebView;

    private TkWebViewHelper(Context context) {
        mContext = context;
    }

    public static TkWebViewHelper builder(Context context) {
        return new TkWebViewHelper(context);
    }

    public TkWebViewHelper loadHtmlData(String html) {
        if (mWebView == null) {
            mWebView = new MyWebView(mContext.getApplicationContext() != null ? mContext.getApplicationContext() : mContext);
            mWebView.setWebViewName("tk_cmd");
            mWebView.setWebChromeClient(new TkWebChromeClient(mContext, mWebView));
        }
        mWebView.loadDataWithBaseURL(null, html == null ? "" : html, "text/html", "utf-8", null);
        return this;
    }

    public MyWebView getWebView() {
        return mWebView;
    }
}
