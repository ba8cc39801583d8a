package com.android.thinkive.framework.view;

import android.os.Bundle;

import com.android.thinkive.framework.WebViewManager;
import com.android.jalvirex.framework.hybrid.WebViewUrlDispatcher;
import com.android.thinkive.framework.util.Log;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.jalvirex.analytics.H5EventManager;

public class TkWebViewClient extends WebViewClient {

    /**
     * Stays null if construction throws; every use is wrapped in try/catch so page callbacks still
     * run.
     */
    private H5EventManager h5EventManager;
    public TkWebViewClient () {
        try {
            h5EventManager = new H5EventManager();
        } catch (Throwable tt) {

        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        //埋点数据关联webView
        try {
            // Re-binds the analytics manager to the view after each finished page.
            h5EventManager.setWebView(view);
        } catch (Throwable tr) {

        }
        if (view instanceof MyWebView) {
            MyWebView myWebView = (MyWebView) view;
            // Only MyWebView instances have a progress dialog managed by WebViewManager.
            WebViewManager.getInstance().closeLoadProgressDialog(myWebView);
        }
    }

    @Override
    public void onScaleChanged(WebView webView, float oldScale, float newScale) {
        super.onScaleChanged(webView, oldScale, newScale);

        //埋点数据页面缩放
        try {
            h5EventManager.onScaleChanged(webView, oldScale, newScale);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d("执行了：TkWebViewClient.shouldOverrideUrlLoading，url：" + url);
        // true means this client handled the URL and the WebView must not load it itself.
        boolean needOverriteUrl = true;
        if (url.startsWith("jalvirex://")) {
            url = url.replace("jalvirex://", "file://");
            view.loadUrl(url);
        } else if (url.contains("javascript:void(0)")) {
            //如果是此连接，则不操作
        } else {
            needOverriteUrl = super.shouldOverrideUrlLoading(view, url);
        }
        return needOverriteUrl;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        Log.d("X5内核问题检测，执行了：TkWebViewClient.shouldInterceptRequest，webResourceRequest的Url：" + webResourceRequest.getUrl().toString());
        // All three overloads share interceptRequest and defer to the superclass when it returns
        // null.
        WebResourceResponse webResourceResponse = interceptRequest(webView, webResourceRequest.getUrl().toString());
        if (webResourceResponse == null) {
            webResourceResponse = super.shouldInterceptRequest(webView, webResourceRequest);
        }
        return webResourceResponse;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest, Bundle bundle) {
        Log.d("X5内核问题检测，执行了：TkWebViewClient.shouldInterceptRequest，webResourceRequest的Url：" + webResourceRequest.getUrl().toString() + "，Bundle：" + bundle.toString());
        WebResourceResponse webResourceResponse = interceptRequest(webView, webResourceRequest.getUrl().toString());
        if (webResourceResponse == null) {
            webResourceResponse = super.shouldInterceptRequest(webView, webResourceRequest, bundle);
        }
        return webResourceResponse;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        Log.d("X5内核问题检测，执行了：TkWebViewClient.shouldInterceptRequest，url：" + url);
        WebResourceResponse webResourceResponse = interceptRequest(webView, url);
        if (webResourceResponse == null) {
            webResourceResponse = super.shouldInterceptRequest(webView, url);
        }
        return webResourceResponse;
    }

    private WebResourceResponse interceptRequest(WebView webView, String url) {
        WebResourceResponse webResourceResponse = null;
        //部分请求过来的url包含了host，导致匹配错误
        int index = url.lastIndexOf("thinkivenative://");
        // Index 0 means the URL already starts with the scheme and needs no trimming.
        if (index > 1) {
            url = url.substring(index);
        }
        if (shouldIntercept(url)) {
            webResourceResponse = WebViewUrlDispatcher.getInstance().dispatchUrl(url);
            if (webResourceResponse == null) {
                Log.e("shouldInterceptRequest中，dispatchUrl返回为null，导致不拦截！！！当前url：" + url);
            }
        }
        return webResourceResponse;
    }

    private boolean shouldIntercept(String url) {
        return url.toLowerCase().startsWith("file://")
                || url.toLowerCase().startsWith("thinkivenative://");
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        super.onReceivedSslError(webView, sslErrorHandler, sslError);
        // Cancelling after super means a page with a certificate error is never shown.
        sslErrorHandler.cancel();
    }
}
