/*
 * Gives all eight WebPageEventListener callbacks empty bodies, so a subclass overrides only the
 * events it reacts to and ignores the rest.
 */
package com.jalvirex.fxc.open.base;

import android.view.View;

/** WebPageEventListener doing nothing; subclasses override what they need. */
public abstract class AbsWebPageEventListener implements WebPageEventListener {
    @Override
    public void onPageStarted(View view, String url) {
    }

    @Override
    public void onPageFinished(View view, String url) {
    }

    /**
     * With no override, a load error is dropped here and nothing reacts to it.
     */
    @Override
    public void onError(View view, int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onErrorPageBack(View view) {
    }

    @Override
    public void onReload(View view) {
    }

    @Override
    public void onUrlLoading(View view, String url) {
    }

    @Override
    public void onProgressChanged(int progress) {
    }

    @Override
    public void onReceivedTitle(String title) {
    }
}
