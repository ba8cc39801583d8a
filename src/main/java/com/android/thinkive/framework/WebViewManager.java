package com.android.thinkive.framework;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.view.MyWebView;
import com.android.thinkive.framework.view.TkWebChromeClient;
import com.android.thinkive.framework.view.TkWebViewClient;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Pool of the framework's web views by module name: a page preloaded (SplashActivity) or kept
 * (webview cache) is taken again by the fragment of the same module. Also tells the H5 upgrade
 * state (config "h5Refresh"): the unzip of a downloaded H5 package ends with the broadcast
 * com.jalvirex.android.h5.unzip.complete.
 */
public class WebViewManager {

    public static final String ACTION_H5_UNZIP_COMPLETE = "com.jalvirex.android.h5.unzip.complete";

    public enum unZipState {
        STATUS_NONE, STATUS_UNZIPPING, STATUS_FINISHED
    }

    private static WebViewManager sInstance;

    private final LinkedHashMap<String, MyWebView> mWebViews = new LinkedHashMap<String, MyWebView>();

    private unZipState mUnZipState = unZipState.STATUS_FINISHED;

    public static synchronized WebViewManager getInstance() {
        if (sInstance == null) {
            sInstance = new WebViewManager();
        }
        return sInstance;
    }

    private Context context() {
        return JalvirexInitializer.getInstance().getContext();
    }

    /** The web view of a module: the pooled one, else a new one with the framework's clients. */
    public synchronized MyWebView getWebView(Context context, String name) {
        MyWebView webView = name == null ? null : mWebViews.get(name);
        if (webView == null) {
            webView = new MyWebView(context);
            webView.setWebViewName(name);
            webView.setWebViewClient(new TkWebViewClient());
            webView.setWebChromeClient(new TkWebChromeClient(context, webView));
            if (name != null) {
                mWebViews.put(name, webView);
            }
        }
        return webView;
    }

    public synchronized List<MyWebView> getFixedWebViewList() {
        List<MyWebView> list = new ArrayList<MyWebView>();
        for (MyWebView webView : mWebViews.values()) {
            if (webView.isPersistence()) {
                list.add(webView);
            }
        }
        return list;
    }

    public void preLoad(String url, String name, boolean isPersistence) {
        preLoad(url, name, isPersistence, null);
    }

    /** Creates (or takes) the module's web view and starts loading its page. */
    public void preLoad(String url, String name, boolean isPersistence, WebViewClient client) {
        if (url == null) {
            return;
        }
        MyWebView webView = getWebView(context(), name);
        webView.setIsPersistence(isPersistence);
        if (client != null) {
            webView.setWebViewClient(client);
        }
        webView.loadUrl(url);
    }

    /** Drops a web view that is not kept (persistence off) from the pool and frees it. */
    public synchronized void releaseWebView(MyWebView webView) {
        if (webView == null || webView.isPersistence()) {
            return;
        }
        if (webView.getWebViewName() != null && mWebViews.get(webView.getWebViewName()) == webView) {
            mWebViews.remove(webView.getWebViewName());
        }
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.destroy();
    }

    public boolean isSupportH5Upgrade() {
        return "true".equalsIgnoreCase(ConfigManager.getInstance().getSystemConfigValue("h5Refresh"));
    }

    public unZipState getH5UnZipState() {
        return mUnZipState;
    }

    /** Set by the H5 package unzip; the end is broadcast. */
    public void setH5UnZipState(unZipState state) {
        mUnZipState = state;
        if (state == unZipState.STATUS_FINISHED && context() != null) {
            Intent intent = new Intent(ACTION_H5_UNZIP_COMPLETE);
            intent.setPackage(context().getPackageName());
            context().sendBroadcast(intent);
        }
    }

    public void closeLoadProgressDialog(MyWebView webView) {
        if (webView != null && webView.getLoadProgressView() != null) {
            webView.getLoadProgressView().setVisibility(View.GONE);
        }
    }
}
