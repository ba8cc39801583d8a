/*
 * Checks the account statement page reached from the trade menu. After a filled buy and a fund
 * purchase, it takes the URL the browser screen loaded and reads that page over HTTP. The page
 * must list the deal, the money flows and a closing balance that matches the newest flow. The same
 * URL with a different token must be answered with 403 and a login-expired message.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.BrowserFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The trade menu's 对账单 (TradeMenuGpNew): BrowserActivity loads the statement page with the session's token, which
 * lists the customer's deals (a buy that filled) and money flows (a fund purchase's too) down to the balance; a token
 * no session holds is refused.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class AccountStatementJobTest {

    @Test
    public void statementPageListsTheDeal() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        // A 300-share buy with an 8.80 limit; the page expects it filled at 8.74, so 300 × 8.74 =
        // 2622.00.
        assertTrue(TradeTestSupport.query(TradeSession.createQuery("11116").put("1036", "000002").put("1026", "0")
                .put("1040", "300").put("1041", "8.80")).isSuccess());
        // The fund purchase of 1000 that must appear as the newest flow, -1000.00.
        assertTrue(TradeTestSupport.query(TradeSession.createQuery("12694").put("6002", "000009").put("1026", "1")
                .put("1040", "1000")).isSuccess());
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
                ScreenSteps.tradeMenu(R.string.TradeMenu_AccountStatement, BrowserActivity.class)).setup().get();
        // Lets the browser screen finish loading on the main looper before its last URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        String url = shadowOf(browserWeb(browser)).getLastLoadedUrl();
        // The page is addressed by the session id, so a token check is part of the URL.
        assertTrue(url, url.contains("ENCRYTP_TOKEN=" + TradeSession.getSessionId()));
        String page = read(url, 200);
        assertTrue(page, page.contains("<p>资金账号：100001（张三）</p>"));
        assertTrue(page, page.contains(" | 000002 | 万 科Ａ | 买入 | 300 | 8.74 | 2622.00</p>"));
        // Beyond this line, a DOTALL regex captures the balance after the -1000.00 fund-purchase
        // flow. Its back-reference \1 then requires the 资金余额 summary to show that same number.
        assertTrue(page, page.contains(" | 证券买入 | -2622.00 | "));
        // the newest flow, the fund purchase, ends at the balance line
        assertTrue(page, page.matches("(?s).*资金余额</p><p>[^<]* \\| 基金申购 [^<]* \\| -1000.00 \\| ([0-9.]+)</p>"
                + ".*资金余额：\\1，.*"));
        // Swapping the session id for "0" must be refused with status 403 and a login-expired
        // body.
        assertTrue(read(url.replace(TradeSession.getSessionId(), "0"), 403).contains("交易登录已失效"));
    }

    /**
     * Finds the BrowserFragment among the activity's fragments and returns its web view; none
     * fails the test with an AssertionError.
     */
    private static com.android.dazhihui.ui.widget.MyWebVeiw browserWeb(BrowserActivity browser) {
        for (android.support.v4.app.Fragment f : browser.getSupportFragmentManager().getFragments()) {
            if (f instanceof BrowserFragment) {
                return ((BrowserFragment) f).getWebView();
            }
        }
        throw new AssertionError("no BrowserFragment");
    }

    /**
     * Opens the URL, asserts the status, and returns the body decoded as UTF-8.
     */
    private static String read(String url, int status) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(status, c.getResponseCode());
        // For a non-200 status getInputStream throws, so the body is read from the error stream
        // instead.
        try (InputStream in = status == 200 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
