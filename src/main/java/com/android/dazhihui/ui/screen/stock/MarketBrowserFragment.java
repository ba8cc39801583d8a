/*
 * Hosts a browser page for the market section that reloads its content each time it becomes
 * visible, and gives empty bodies to the header callbacks, so it adds nothing to the host's
 * header.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;

import com.android.dazhihui.ui.screen.BrowserFragment;
import com.android.dazhihui.ui.widget.DzhHeader;

public class MarketBrowserFragment extends BrowserFragment implements DzhHeader.HeaderCallback {
    /**
     * Attaches the given arguments before returning, so the base browser fragment can read them
     * once it is created.
     */
    public static BrowserFragment newInstance(Bundle args) {
        BrowserFragment fragment = new MarketBrowserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void reload() {
        super.reload();
    }

    @Override
    public void onPageVisible() {
        super.onPageVisible();
        // Runs after the base visibility handling so the page content is loaded again on every
        // show.
        reload();
    }

    @Override // android.support.v4.app.Fragment
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override // com.android.dazhihui.ui.widget.DzhHeader.HeaderCallback
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
    }

    @Override // com.android.dazhihui.ui.widget.DzhHeader.HeaderCallback
    public void setHeader(DzhHeader header) {
    }
}
