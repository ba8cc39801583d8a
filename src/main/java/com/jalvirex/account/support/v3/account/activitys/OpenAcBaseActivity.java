package com.jalvirex.account.support.v3.account.activitys;

import android.text.TextUtils;

import com.android.thinkive.framework.compatible.TKActivity;
import com.jalvirex.fxc.open.base.tools.WebViewCompat;

/**
 * Base of the v3 video screens: a TKActivity whose screens lay themselves out in onCreate (the
 * template steps are optional here) and whose business cookies are taken from the WebView for
 * getCookieUrl() (the intent's "url") each time the screen starts.
 */
public abstract class OpenAcBaseActivity extends TKActivity {

    /** The address whose WebView cookies the screen's requests carry. */
    protected String getCookieUrl() {
        return getIntent().getStringExtra("url");
    }

    @Override
    protected void onStart() {
        super.onStart();
        String url = getCookieUrl();
        if (!TextUtils.isEmpty(url)) {
            WebViewCompat.syncCookie(this, url);
        }
    }

    @Override
    protected void findViews() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void setListeners() {
    }
}
