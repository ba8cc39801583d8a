package com.android.thinkive.framework.view;

import android.content.Context;
import android.content.Intent;

/**
 * A chrome client that takes over the activity results of another TkWebChromeClient (set with
 * setMasterTKWebChromeClient): file chooser answers go to the wrapping client.
 */
public class WrapperTkWebChromeClient extends TkWebChromeClient {

    public WrapperTkWebChromeClient(Context context, MyWebView webView) {
        super(context, webView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }
}
