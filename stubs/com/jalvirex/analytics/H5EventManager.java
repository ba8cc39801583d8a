/*
 * Stand-in for the vendor analytics SDK (com.jalvirex.analytics, "TkStatisticAgent"), which no
 * registry serves: the called members only. Events are kept in memory (logged), nothing is sent.
 */
package com.jalvirex.analytics;

import android.view.View;

public class H5EventManager {
    private View mWebView;

    public void setWebView(View webView) {
        mWebView = webView;
    }

    public void onScaleChanged(View webView, float oldScale, float newScale) {
    }
}
