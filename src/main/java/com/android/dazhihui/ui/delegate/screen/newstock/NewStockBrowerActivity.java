/*
 * Hosts a BrowserFragment full-screen in a FrameLayout built in code, passing the intent extras
 * straight to it. Back first walks the web view's history, and the isToMain extra decides whether
 * Back may then close the screen. Results from a file chooser opened by the page come back through
 * onActivityResult and go to the web view's pending upload callback.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BrowserFragment;
import com.android.dazhihui.ui.widget.MyWebVeiw;
import com.android.dazhihui.util.Functions;

public class NewStockBrowerActivity extends BaseActivity {
    /**
     * Read from the "isToMain" extra and true when that extra is absent; onBackPressed checks it.
     */
    Boolean isToMain;
    FrameLayout lay;
    private BrowserFragment mBrowserFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.lay = new FrameLayout(this);
        // The layout's hash code is used as its view id, giving the fragment transaction below a
        // container to add into.
        int id = this.lay.hashCode();
        this.lay.setId(id);
        setContentView(this.lay);
        Bundle para = getIntent().getExtras();
        this.isToMain = Boolean.valueOf(para.getBoolean("isToMain", true));
        this.mBrowserFragment = BrowserFragment.newInstance(para);
        this.mBrowserFragment.setShowTitle(false);
        // commitAllowingStateLoss lets the add go through even if state has already been saved.
        getSupportFragmentManager().beginTransaction().add(id, this.mBrowserFragment, "browserFragment").commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!(this.mBrowserFragment == null || this.mBrowserFragment.getWebView() == null)) {
            WebView web = this.mBrowserFragment.getWebView();
            // Key code 4 is KEYCODE_BACK. While the page has history, Back goes back one page and
            // consumes the key.
            if (keyCode == 4) {
                if (web.canGoBack()) {
                    web.goBack();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void init(Bundle bundle) {
    }

    @Override
    public void onBackPressed() {
        // When isToMain is false Back is ignored.
        if (this.isToMain.booleanValue()) {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // After finishing, the soft keyboard is hidden through the input method service, using the
        // layout's window token.
        super.finish();
        ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(this.lay.getWindowToken(), 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!(this.mBrowserFragment == null || this.mBrowserFragment.getWebView() == null)) {
            MyWebVeiw webView = this.mBrowserFragment.getWebView();
            // Request code 2456 is handled here whenever a web view exists, even when no upload is
            // pending, so such results never reach the base class.
            if (requestCode == 2456) {
                if (!(webView == null || webView.uploadMessage == null)) {
                    Uri result;
                    // The picked item's Uri is used only for RESULT_OK (-1) with data present; a
                    // cancelled result gives null.
                    if (!(data == null || resultCode != -1)) {
                        result = data.getData();
                    } else {
                        result = null;
                    }
                    // An OK result with no intent data falls back to the camera image; for
                    // example, resultCode -1, data null and cameraImageUri set delivers that Uri.
                    if (!(result != null || data != null || resultCode != -1 || webView.cameraImageUri == null)) {
                        result = webView.cameraImageUri;
                    }
                    Functions.log("GUH", "MyWebVeiw FILECHOOSER_RESULTCODE result=" + result);
                    webView.uploadMessage.onReceiveValue(result);
                    // Both fields are cleared so the callback is answered once and a later result
                    // cannot reuse an old camera Uri.
                    webView.uploadMessage = null;
                    webView.cameraImageUri = null;
                }
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
