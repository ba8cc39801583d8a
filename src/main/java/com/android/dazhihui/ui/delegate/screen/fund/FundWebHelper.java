package com.android.dazhihui.ui.delegate.screen.fund;

import com.android.dazhihui.util.AppConfig;

/**
 * Fund web pages (home page, stock-master page, user token). Started by trade core with the
 * callback TradeSession.openFunctionWithCallback needs; the page helpers belong to the fund part.
 */
public class FundWebHelper {

    /** Told when the opened function has finished. */
    public interface FailureCallback {
        void onDone();
    }

    /**
     * The fund home page FundMenu and FundActivity open in BrowserActivity ("nexturl") for the
     * brokers whose fund trading is a web page (market flag 8631): the configured home page.
     */
    public static String buildHomepageUrl() {
        return AppConfig.getHomePageUrl();
    }
}
