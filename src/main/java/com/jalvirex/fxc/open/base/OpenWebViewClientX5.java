/*
 * WebView client for the alternate WebView SDK imported here, following the same flow as
 * OpenWebViewClient. Page start, finish, error and link events go first to an optional
 * WebPageEventListener, then to TKOpenPluginManager. On a load error it logs a message and loads a
 * local nowifi or 404 page from the configured error-view directory, padded by the status-bar
 * height. Link clicks are consumed unless the URL is ordinary and not handled by WebViewUtils, in
 * which case the SDK's default handling decides.
 */
package com.jalvirex.fxc.open.base;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.thinkive.framework.util.NetWorkUtil;
import com.android.thinkive.framework.util.ScreenUtil;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.jalvirex.fxc.open.base.common.TKOpenPluginConfig;
import com.jalvirex.fxc.open.base.common.TKOpenPluginManager;
import com.jalvirex.fxc.open.base.tools.MyLogger;
import com.jalvirex.fxc.open.base.tools.StatusBarUtil;
import com.jalvirex.fxc.open.base.tools.WebViewUtils;

public class OpenWebViewClientX5 extends WebViewClient implements ErrorPageWebViewClient {

    private Context mContext;
    private WebPageEventListener webPageEventListener;
    /**
     * Stays 0 unless isTranslucent is passed to the constructor; then it holds the status-bar
     * height after ScreenUtil.pxToDp, sent to error pages as paddingTop with a px suffix.
     */
    private int statusBarHeight = 0;

    public OpenWebViewClientX5(Context context, boolean isTranslucent) {
        mContext = context;
        if(isTranslucent) {
            statusBarHeight = ScreenUtil.pxToDp(mContext, StatusBarUtil.getStatusBarHeight(mContext));
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        MyLogger.e("asos2", "onPageFinished == " + url);
        super.onPageFinished(view, url);
        //回调onPageFinished
        if(webPageEventListener != null) {
            webPageEventListener.onPageFinished(view, url);
        }
        //插件
        TKOpenPluginManager.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        MyLogger.e("asos2", "onPageStarted == " + url);
        super.onPageStarted(view, url, favicon);
        //回调onPageStarted
        if(webPageEventListener != null) {
            webPageEventListener.onPageStarted(view, url);
        }
        //调用插件
        TKOpenPluginManager.onPageStarted(view, url);
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        super.onReceivedSslError(webView, sslErrorHandler, sslError);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        //回调onError
        if(webPageEventListener != null) {
            webPageEventListener.onError(view, errorCode, description, failingUrl);
        }
        //插件
        TKOpenPluginManager.onError(view, errorCode, description, failingUrl);

        String tipInfo = "web页面异常了：";
        // Error codes are matched as raw numbers. Only these six add an English reason, and any
        // other code logs the prefix alone.
        switch (errorCode){
            case -6:
                tipInfo += "Failed to connect to the server";
                break;
            case -14:
                tipInfo += "File not found";
                break;
            case -2:
                tipInfo += "Server or proxy hostname lookup failed";
                break;
            case -7:
                tipInfo += "Failed to read or write to the server";
                break;
            case -8:
                tipInfo += "Connection timed out";
                break;
            case -1:
                tipInfo += "Generic error";
                break;
        }
        MyLogger.e(tipInfo);

        String errorUrl = TKOpenPluginConfig.getErrorViewDir();
        try {
            //交给h5加载网络异常
            if (!NetWorkUtil.isNetworkConnected(mContext)) {
                view.loadUrl(errorUrl + "/nowifi.html?paddingTop=" + statusBarHeight + "px");
            } else {
                view.loadUrl(errorUrl + "/404.html?paddingTop=" + statusBarHeight + "px");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        MyLogger.e("asos2", "shouldOverrideUrlLoading == " + url);
        // Defaults to true so the URL is consumed. javascript:void(0) URLs, URLs that WebViewUtils
        // handles, and the error back and reload markers all keep this value.
        boolean result = true;
        if (!url.contains("javascript:void(0)")) {
            if(!WebViewUtils.handleOverrideUrlLoading(mContext, url)) {

                // The back and reload markers notify the listener and then the plugins, and the
                // marker URL itself is never loaded.
                if (url.contains("fxc_kh_error_back") || url.contains("tk_web_error_back")) {
                    //回调onErrorPageBack
                    if (webPageEventListener != null) {
                        webPageEventListener.onErrorPageBack(view);
                    }
                    //插件
                    TKOpenPluginManager.onErrorPageBack(view);
                } else if (url.contains("fxc_kh_error_reload") || url.contains("tk_web_error_reload")) {
                    //回调onReload
                    if (webPageEventListener != null) {
                        webPageEventListener.onReload(view);
                    }
                    //插件
                    TKOpenPluginManager.onReload(view);
                } else {
                    //回调onUrlLoading
                    if (webPageEventListener != null) {
                        webPageEventListener.onUrlLoading(view, url);
                    }
                    //插件
                    TKOpenPluginManager.onUrlLoading(view, url);
                    // Only ordinary URLs reach the SDK's default decision on whether to load.
                    result = super.shouldOverrideUrlLoading(view, url);
                }
            }
        }
        return result;
    }


    @Override
    public void setWebPageEventListener(WebPageEventListener listener){
        // Replaces any earlier listener; null stops only the listener calls, and plugin calls
        // continue.
        this.webPageEventListener = listener;
    }
}
