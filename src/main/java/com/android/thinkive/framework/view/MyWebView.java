package com.android.thinkive.framework.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import com.tencent.smtt.sdk.WebSettings;

import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * The framework's web view: JS on, named by the module that owns it, knows whether its H5 page has
 * reported load complete (50100, or page finished), and keeps the H5 callbacks by flowNo.
 */
public class MyWebView extends WebView {

    /** Told when the H5 page has loaded. */
    public interface OnLoadCompleteListener {
        void onLoadComplete(MyWebView webView);
    }

    private String mWebViewName;
    private boolean mIsLoadComplete;
    private boolean mIsPersistence;
    private View mLoadProgressView;
    private final H5CallBackManager mH5CallBackManager = new H5CallBackManager();
    private final List<OnLoadCompleteListener> mListeners = new ArrayList<OnLoadCompleteListener>();

    public MyWebView(Context context) {
        super(context);
        init();
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
    }

    public String getWebViewName() {
        return mWebViewName;
    }

    public void setWebViewName(String webViewName) {
        mWebViewName = webViewName;
    }

    public boolean isLoadComplete() {
        return mIsLoadComplete;
    }

    public void setIsLoadComplete(boolean isLoadComplete) {
        mIsLoadComplete = isLoadComplete;
        if (isLoadComplete && mLoadProgressView != null) {
            mLoadProgressView.setVisibility(View.GONE);
        }
    }

    public boolean isPersistence() {
        return mIsPersistence;
    }

    /** A persistent web view stays in WebViewManager's pool after its page closes. */
    public void setIsPersistence(boolean isPersistence) {
        mIsPersistence = isPersistence;
    }

    /** The loading view shown over the page until it loads. */
    public void setLoadProgressView(View view) {
        mLoadProgressView = view;
    }

    public View getLoadProgressView() {
        return mLoadProgressView;
    }

    public void addLoadCompleteListener(OnLoadCompleteListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeLoadCompleteListener(OnLoadCompleteListener listener) {
        mListeners.remove(listener);
    }

    public void notifyAllListener() {
        for (OnLoadCompleteListener listener : new ArrayList<OnLoadCompleteListener>(mListeners)) {
            listener.onLoadComplete(this);
        }
    }

    public H5CallBackManager getH5CallBackManager() {
        return mH5CallBackManager;
    }
}
