/*
 * Hosts a web view taken from WebViewManager's pool under returnWebViewName(), with an optional
 * loading view stacked over it, and relays native messages into the page. onCreateView does all
 * the wiring, so setLoadingView and setDisableWebViewCache must be called before it to apply to
 * the view being built. reloadUrl clears the web view's load-complete flag and shows the loading
 * view again. While that flag is false, sendMessageToH5 drops messages. onDestroyView detaches the
 * web view and hands it to the pool for release only when caching was disabled.
 */
package com.android.thinkive.framework.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.thinkive.framework.WebViewManager;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.view.MyWebView;
import com.android.thinkive.framework.view.TkWebChromeClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment hosting the framework web view of its module (returnWebViewName), with a loading view
 * over it until the page has loaded; native messages go to the page as callMessage(json).
 */
public class BaseWebFragment extends Fragment {

    protected Context mContext;

    private MyWebView mWebView;
    private View mLoadingView;
    private boolean mDisableWebViewCache;
    private boolean mSupportPullrefresh;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to the activity when onAttach has not set the context.
        if (mContext == null) {
            mContext = getActivity();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(mContext);
        mWebView = WebViewManager.getInstance().getWebView(mContext, returnWebViewName());
        // A pooled web view may still sit in an earlier fragment's root. A view can have only one
        // parent, so adding it here without removing it first would throw.
        if (mWebView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        }
        mWebView.setIsPersistence(!mDisableWebViewCache);
        mWebView.setWebChromeClient(new TkWebChromeClient(this, mContext, mWebView));
        // Added before the loading view, so the FrameLayout draws the loading view on top of it.
        root.addView(mWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        if (mLoadingView != null) {
            if (mLoadingView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mLoadingView.getParent()).removeView(mLoadingView);
            }
            root.addView(mLoadingView);
            // A reused web view that has already finished loading hides the loading view at once.
            mLoadingView.setVisibility(mWebView.isLoadComplete() ? View.GONE : View.VISIBLE);
            mWebView.setLoadProgressView(mLoadingView);
        }
        return root;
    }

    /** Module name of the page; the web view is pooled under it. */
    public String returnWebViewName() {
        return getClass().getName();
    }

    public MyWebView getWebView() {
        return mWebView;
    }

    public void setDisableWebViewCache(boolean disableWebViewCache) {
        mDisableWebViewCache = disableWebViewCache;
    }

    public void setLoadingView(View loadingView) {
        mLoadingView = loadingView;
    }

    public void setSupportWebPullrefresh(boolean support) {
        mSupportPullrefresh = support;
    }

    public boolean isSupportWebPullrefresh() {
        return mSupportPullrefresh;
    }

    /** Loads the page again from the url, the loading view shown until it has loaded. */
    public void reloadUrl(String url) {
        // Before onCreateView there is no web view, and the call does nothing.
        if (mWebView == null || url == null) {
            return;
        }
        mWebView.setIsLoadComplete(false);
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
        mWebView.loadUrl(url);
    }

    /** Sends the message to the loaded page: callMessage(content + funcNo). */
    public void sendMessageToH5(AppMessage message) {
        // Messages sent before the page has loaded are dropped, not queued.
        if (message == null || mWebView == null || !mWebView.isLoadComplete()) {
            return;
        }
        JSONObject content = message.getContent();
        // A message without content sends nothing to the page.
        if (content != null) {
            try {
                // funcNo is written into the message's own content object. For id 60001 and
                // content {"a":1}, the page gets callMessage({"a":1,"funcNo":60001}).
                content.put("funcNo", message.getMsgId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mWebView.evaluateJavascript("javascript:callMessage(" + content.toString() + ")", null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mWebView != null && mWebView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        }
        // With caching on, the web view stays in the pool for the next fragment that asks for the
        // same name.
        if (mWebView != null && mDisableWebViewCache) {
            WebViewManager.getInstance().releaseWebView(mWebView);
        }
    }
}
