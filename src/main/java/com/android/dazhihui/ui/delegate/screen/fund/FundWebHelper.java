package com.android.dazhihui.ui.delegate.screen.fund;

import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.util.AppConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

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
     * The token page MyWebVeiw recognises (market flag 8678): host and path, without scheme or
     * query; the page is opened with the user token as ENCRYTP_TOKEN.
     */
    public static String sdxUrl = "203.0.113.25:8411/sdx/index.html";

    /** Told the page URL carrying a fresh user token, or null when there is none. */
    public interface UrlCallback {
        void onUrlReady(String url);
    }

    /**
     * Builds the token page URL from the trade session's token (1750) and hands it to the
     * callback; without a logged-in trade session the callback gets null and onFailure (if any)
     * is told.
     */
    public static void requestUserToken(UrlCallback callback, FailureCallback onFailure) {
        String token = TradeSession.isLoggedIn() ? TradeSession.getSessionId() : "";
        String url = null;
        if (token.length() > 0) {
            try {
                url = "http://" + sdxUrl + "?ENCRYTP_TOKEN=" + URLEncoder.encode(token, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                url = null;
            }
        }
        if (url == null && onFailure != null) {
            onFailure.onDone();
        }
        if (callback != null) {
            callback.onUrlReady(url);
        }
    }

    /**
     * The fund home page FundMenu and FundActivity open in BrowserActivity ("nexturl") for the
     * brokers whose fund trading is a web page (market flag 8631): the configured home page.
     */
    public static String buildHomepageUrl() {
        return AppConfig.getHomePageUrl();
    }

    /** The account-statement ("stock master") page TradeMenuGpNew opens in BrowserActivity. */
    public static String stockMasterUrl = "http://127.0.0.1:18080/pages/stock_master.html";

    /** The account-statement page for the logged-in trade account, carrying its token as the token page does. */
    public static String buildStockMasterUrl() {
        String token = TradeSession.isLoggedIn() ? TradeSession.getSessionId() : "";
        try {
            return stockMasterUrl + "?ENCRYTP_TOKEN=" + URLEncoder.encode(token, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return stockMasterUrl;
        }
    }
}
