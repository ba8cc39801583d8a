package com.android.dazhihui.ui.delegate.screen.fund;

/**
 * Fund web pages (home page, stock-master page, user token). Started by trade core with the
 * callback TradeSession.openFunctionWithCallback needs; the page helpers belong to the fund part.
 */
public class FundWebHelper {

    /** Told when the opened function has finished. */
    public interface FailureCallback {
        void onDone();
    }
}
