package com.android.dazhihui.ui.screen;

import android.os.SystemClock;

/**
 * Base of the pages that carry adverts and are switched by showing/hiding them (the main tabs,
 * the trade tab, list pages): besides BaseFragment's page hooks, a page can be asked to load its
 * data again (refreshData) and notes when it last asked for its data.
 */
public abstract class AdvertBaseFragment extends BaseFragment {
    protected long lastRequestTime;

    /** Asks the page to load its data again. */
    public void refreshData() {
    }

    /** Notes the time the page's data was last asked for. */
    protected void markRequestTime() {
        lastRequestTime = SystemClock.elapsedRealtime();
    }
}
