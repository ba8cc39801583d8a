/*
 * Builds its whole layout in code during onCreate: a vertical root with a 3dp load bar on top and
 * the module's pooled web view filling the rest. The cache, background colour and load bar setters
 * only store flags that onCreate reads, so a subclass must call them before super.onCreate.
 * loadUrl resets the view's load-complete flag, and sendMessageToH5 pushes to the page's
 * callMessage only after the view reports completion. onDestroy detaches the view and frees it
 * from the pool only when caching was disabled.
 */
package com.android.thinkive.framework.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.thinkive.framework.WebViewManager;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.view.MyWebView;
import com.android.thinkive.framework.view.TkWebChromeClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity twin of BaseWebFragment: an optional title bar, a thin load bar and the framework web
 * view of its module (returnWebViewName). Settings made before super.onCreate apply.
 */
public class BaseWebActivity extends AppCompatActivity {

    private MyWebView mWebView;
    private LinearLayout mRoot;
    private ProgressBar mLoadBar;
    private boolean mDisableWebViewCache;
    private boolean mLoadProgressBarEnable = true;
    private String mRootBgColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRoot = new LinearLayout(this);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        // Color.parseColor throws IllegalArgumentException on an unknown string; catching it
        // leaves the root with its default background.
        if (!TextUtils.isEmpty(mRootBgColor)) {
            try {
                mRoot.setBackgroundColor(Color.parseColor(mRootBgColor));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        mLoadBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        mLoadBar.setMax(100);
        mLoadBar.setVisibility(mLoadProgressBarEnable ? View.VISIBLE : View.GONE);
        // The height is 3dp in pixels, for example 9 px on a density-3 screen.
        mRoot.addView(mLoadBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (3 * getResources().getDisplayMetrics().density)));
        // A kept (pooled) web view outlives this activity, so only it is made on the application context.
        mWebView = WebViewManager.getInstance().getWebView(mDisableWebViewCache ? this : getApplicationContext(), returnWebViewName());
        // A pooled view can still sit in an earlier activity's layout, and a view with a parent
        // cannot be added again.
        if (mWebView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        }
        // releaseWebView skips views with persistence on, so this flag decides whether the view
        // outlives the activity.
        mWebView.setIsPersistence(!mDisableWebViewCache);
        // A new chrome client on each create lets progress drive this activity's bar. Once
        // progress reaches 100 the bar is hidden, and loadUrl does not show it again.
        mWebView.setWebChromeClient(new TkWebChromeClient(this, mWebView) {
            @Override
            public void onProgressChanged(com.tencent.smtt.sdk.WebView view, int newProgress) {
                mLoadBar.setProgress(newProgress);
                if (newProgress >= 100) {
                    mLoadBar.setVisibility(View.GONE);
                }
            }
        });
        // Height 0 with weight 1 gives the web view all the space left below the load bar and any
        // title bar.
        mRoot.addView(mWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(mRoot);
    }

    public String returnWebViewName() {
        return getClass().getName();
    }

    public MyWebView getWebView() {
        return mWebView;
    }

    public void setDisableWebViewCache(boolean disable) {
        mDisableWebViewCache = disable;
    }

    public void setRootBgColor(String color) {
        mRootBgColor = color;
    }

    public void setLoadProgressBarEnable(boolean enable) {
        mLoadProgressBarEnable = enable;
    }

    /** Puts a title bar above the page. */
    public void setTitleBar(View titleBar) {
        // Inserting at index 0 puts the title bar above the load bar; before onCreate mRoot is
        // null and the call does nothing.
        if (mRoot != null) {
            mRoot.addView(titleBar, 0);
        }
    }

    public void loadUrl(String url) {
        if (mWebView != null) {
            // Until the new page finishes, sendMessageToH5 drops messages.
            mWebView.setIsLoadComplete(false);
            mWebView.loadUrl(url);
        }
    }

    public void sendMessageToH5(AppMessage message) {
        // Messages sent before the page is complete are dropped, not queued.
        if (message == null || mWebView == null || !mWebView.isLoadComplete()) {
            return;
        }
        JSONObject content = message.getContent();
        if (content != null) {
            try {
                // funcNo is written into the message's own content object, so the caller's message
                // is changed.
                content.put("funcNo", message.getMsgId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The JSON text becomes a JavaScript object literal passed to callMessage; a message
            // without content sends nothing.
            mWebView.evaluateJavascript("javascript:callMessage(" + content.toString() + ")", null);
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null && mWebView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        }
        if (mWebView != null) {
            // The chrome client holds this activity, so it is cleared to keep a pooled view from
            // holding the activity after destroy.
            mWebView.setWebChromeClient(null);
        }
        if (mWebView != null && mDisableWebViewCache) {
            WebViewManager.getInstance().releaseWebView(mWebView);
        }
        super.onDestroy();
    }
}
