/*
 * Handles page events for a WebView: it logs page starts, page finishes and URL loads, and swaps
 * in a bundled error page when loading fails. It cancels loading on SSL errors and acts on three
 * marker strings in URLs. On an error it shows nowifi.html when the device has no network and
 * 404.html otherwise. A URL containing fxc_kh_error_back exits through JalvirexInitializer, and
 * one containing fxc_kh_error_reload loads OpenWebFragment.url again; both request overloads pass
 * through to the default.
 */
package com.jalvirex.account.v4.android.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.util.NetWorkUtil;
import com.jalvirex.account.v4.android.ui.OpenWebFragment;
import com.jalvirex.fxc.open.base.tools.MyLogger;

/**
 * 开户适配
 **/
@Deprecated
public class OpenWebViewClient extends WebViewClient {
    private Context mContext;

    public OpenWebViewClient(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public void onPageFinished(WebView view, String s) {
        MyLogger.e("asos2","onPageFinished == " + s);
        super.onPageFinished(view, s);
    }

    @Override
    public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
        MyLogger.e("asos2","onPageStarted == " + s);
        super.onPageStarted(webView, s, bitmap);
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        // Six codes add an English reason to the logged message; every other code leaves only the
        // prefix.
        String message = "web页面异常了：";
        switch (errorCode) {
            case ERROR_AUTHENTICATION:
                break;// 用户认证失败
            case ERROR_BAD_URL:
                break;// 非法的URL
            case ERROR_CONNECT:
                message += "Failed to connect to the server";
                break;// 链接失败
            case ERROR_FAILED_SSL_HANDSHAKE:
                break;// SSL握手失败
            case ERROR_FILE:
                break;// 文件错误
            case ERROR_FILE_NOT_FOUND:
                message += "File not found";
                break;// 找不到文件
            case ERROR_HOST_LOOKUP:
                message += "Server or proxy hostname lookup failed";
                break;// 服务器或代理主机名解析失败
            case ERROR_IO:
                message += "Failed to read or write to the server";
                break;// 服务器或代理读取IO失败
            case ERROR_PROXY_AUTHENTICATION:
                break;// 代理认证失败
            case ERROR_REDIRECT_LOOP:
                break;// 服务器重定向过多
            case ERROR_TIMEOUT:
                message += "Connection timed out";
                break;// 链接超时
            case ERROR_TOO_MANY_REQUESTS:
                break;// 页面加载时请求过多
            case ERROR_UNKNOWN:
                message += "Generic error";
                break;// 未知错误
            case ERROR_UNSUPPORTED_AUTH_SCHEME:
                break;// 不支持的认证方式
            case ERROR_UNSUPPORTED_SCHEME:
                break;// 不支持的URI
        }
        MyLogger.e(message);
        // The local page replaces the failed one in the same WebView; the catch keeps an exception
        // from the network check or the load inside this callback.
        try {
            if (!NetWorkUtil.isNetworkConnected(mContext)) {
                webView.loadUrl("file:///android_asset/errorview/nowifi.html");
            } else {
                webView.loadUrl("file:///android_asset/errorview/404.html");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onReceivedError(webView, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                   SslError error) {
        // 证书校验失败时不继续加载
        handler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String s) {
        MyLogger.e("asos2","shouldOverrideUrlLoading == " + s);
        // Checks run in this order on substrings anywhere in the URL, so a URL with several
        // markers takes the first match; returning true keeps the WebView from loading it.
        if (s.contains("javascript:void(0)")) {
            return true;
        } else if (s.contains("fxc_kh_error_back")) {
            JalvirexInitializer.getInstance().exit();
            return true;
        } else if (s.contains("fxc_kh_error_reload")) {
            // Reads the static OpenWebFragment.url at this moment, so it reloads whatever address
            // is stored there then.
            webView.loadUrl(OpenWebFragment.url);
            return true;
        }
        // Any other URL gets the default handling.
        return super.shouldOverrideUrlLoading(webView, s);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
        // Passes the request through; neither overload intercepts anything.
        return super.shouldInterceptRequest(webView, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        return super.shouldInterceptRequest(webView, url);
    }
}
