/*
 * OpenWebChromeClientX5 calls onProgressChanged and onReceivedTitle; AbsWebPageEventListener
 * supplies empty versions of all eight methods for listeners needing only a few.
 */
package com.jalvirex.fxc.open.base;

import android.view.View;

/** Events of the H5 page of the plug-in. */
public interface WebPageEventListener {
    void onPageStarted(View view, String url);

    void onPageFinished(View view, String url);

    void onError(View view, int errorCode, String description, String failingUrl);

    void onErrorPageBack(View view);

    void onReload(View view);

    void onUrlLoading(View view, String url);

    void onProgressChanged(int progress);

    void onReceivedTitle(String title);
}
