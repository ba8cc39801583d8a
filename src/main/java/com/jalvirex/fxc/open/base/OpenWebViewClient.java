/*
 * WebView client that passes page start, finish, error and link events first to an optional
 * WebPageEventListener and then to TKOpenPluginManager, in that order for each event. On a load
 * error it logs a message and replaces the page with a local error page from the configured
 * error-view directory. The page is chosen by network state and padded by the status-bar height.
 * Most link clicks are consumed; only ordinary URLs that WebViewUtils does not handle fall through
 * to default WebView handling.
 */
package com.jalvirex.fxc.open.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.thinkive.framework.util.NetWorkUtil;
import com.android.thinkive.framework.util.ScreenUtil;
import com.jalvirex.fxc.open.base.common.TKOpenPluginConfig;
import com.jalvirex.fxc.open.base.common.TKOpenPluginManager;
import com.jalvirex.fxc.open.base.tools.MyLogger;
import com.jalvirex.fxc.open.base.tools.StatusBarUtil;
import com.jalvirex.fxc.open.base.tools.WebViewUtils;

public class OpenWebViewClient extends WebViewClient implements ErrorPageWebViewClient {

    private Context mContext;

    private WebPageEventListener webPageEventListener;
    /**
     * Stays 0 unless the constructor's isTranslucent flag is set, so error pages get
     * paddingTop=0px on non-translucent screens.
     */
    private int statusBarHeight = 0;

    public OpenWebViewClient(Context context, boolean isTranslucent) {
        this.mContext = context;
        if(isTranslucent) {
            // The status-bar height is converted by ScreenUtil.pxToDp, and the result is written
            // into the error page URL with a px suffix.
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
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        //回调onError
        if(webPageEventListener != null) {
            webPageEventListener.onError(view, errorCode, description, failingUrl);
        }
        //插件
        TKOpenPluginManager.onError(view, errorCode, description, failingUrl);

        String tipInfo = "web页面异常了：";
        // Only six codes add an English reason; every other code, including the empty cases, logs
        // the prefix alone.
        switch (errorCode){
            case ERROR_AUTHENTICATION:
                break;
            case ERROR_BAD_URL:
                break;
            case ERROR_CONNECT:
                tipInfo += "Failed to connect to the server";
                break;
            case ERROR_FAILED_SSL_HANDSHAKE:
                break;
            case ERROR_FILE:
                break;
            case ERROR_FILE_NOT_FOUND:
                tipInfo += "File not found";
                break;
            case ERROR_HOST_LOOKUP:
                tipInfo += "Server or proxy hostname lookup failed";
                break;
            case ERROR_IO:
                tipInfo += "Failed to read or write to the server";
                break;
            case ERROR_PROXY_AUTHENTICATION:
                break;
            case ERROR_REDIRECT_LOOP:
                break;
            case ERROR_TIMEOUT:
                tipInfo += "Connection timed out";
                break;
            case ERROR_TOO_MANY_REQUESTS:
                break;
            case ERROR_UNKNOWN:
                tipInfo += "Generic error";
                break;
            case ERROR_UNSAFE_RESOURCE:
                break;
            case ERROR_UNSUPPORTED_AUTH_SCHEME:
                break;
            case ERROR_UNSUPPORTED_SCHEME:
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
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        MyLogger.e("asos2", "shouldOverrideUrlLoading == " + url);
        // Starts as true, meaning the WebView does not load the URL itself; only the final else
        // branch replaces it with the default result.
        boolean result = true;

        // URLs containing javascript:void(0) are consumed, and no listener or plugin callback runs
        // for them.
        if (!url.contains("javascript:void(0)")) {

            // When WebViewUtils handles the URL, it is consumed here without any listener or
            // plugin call.
            if(!WebViewUtils.handleOverrideUrlLoading(mContext, url)) {

                // The error-page back and reload markers each notify the listener and then the
                // plugins, and are consumed, so the marker URL itself is never loaded.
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
                    // Only this branch defers to the default WebViewClient behaviour, which lets
                    // the WebView load the URL.
                    result = super.shouldOverrideUrlLoading(view, url);
                }
            }
        }
        return result;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return super.shouldInterceptRequest(view, url);
    }


    @Override
    public void setWebPageEventListener(WebPageEventListener listener){
        // Replaces any earlier listener; passing null turns off the listener callbacks, while
        // plugin callbacks still run.
        this.webPageEventListener = listener;
    }

}
