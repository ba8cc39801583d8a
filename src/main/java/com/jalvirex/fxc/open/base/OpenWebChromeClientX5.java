/*
 * Extends the framework chrome client and, after the framework's own handling, passes load
 * progress and page title on to an optional WebPageEventListener set through
 * ErrorPageWebViewClient.
 */
package com.jalvirex.fxc.open.base;

import android.app.Activity;

import com.android.thinkive.framework.view.MyWebView;
import com.android.thinkive.framework.view.TkWebChromeClient;
import com.jalvirex.fxc.open.base.common.TKOpenPluginManager;
import com.tencent.smtt.sdk.WebView;

/**
 * The plug-in's chrome client: the framework's (H5 prompt messages, file chooser) plus page title
 * and load progress to the page event listener.
 */
public class OpenWebChromeClientX5 extends TkWebChromeClient implements ErrorPageWebViewClient {

    private WebPageEventListener webPageEventListener;

    public OpenWebChromeClientX5(Activity activity, MyWebView webView) {
        super(activity, webView);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // super runs first so the framework's progress handling is kept; the listener then gets
        // the same newProgress unchanged.
        super.onProgressChanged(view, newProgress);
        // The listener may be unset or set later; until then these events are handled only by the
        // framework.
        if (webPageEventListener != null) {
            webPageEventListener.onProgressChanged(newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (webPageEventListener != null) {
            webPageEventListener.onReceivedTitle(title);
        }
    }

    @Override
    public void setWebPageEventListener(WebPageEventListener listener) {
        this.webPageEventListener = listener;
    }
}
