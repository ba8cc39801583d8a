/*
 * Opens the convertible-bond page twice from the same menu intent and reads, through left(), the
 * quantity the first bond's row still shows as open. The first page runs the one-key subscription
 * in between. The second page is a new activity, so its figure comes from a fresh load rather than
 * the first page's list.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * 可转债 (TradeMenuGpNew → NewStockFragmentActivity, its one-key page ConBondEntrustOneKey): beside each bond the
 * quantity still open to the customer (22028's 6203), 1000 before its 一键申购 (18400) and 0 after it.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class ConBondOneKeyJobTest {

    @Test
    public void showsWhatIsLeftToSubscribe() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        Intent item = ScreenSteps.tradeMenu(R.string.TradeMenu_ConvertibleBond, NewStockFragmentActivity.class);
        final NewStockFragmentActivity screen = Robolectric.buildActivity(NewStockFragmentActivity.class, item).setup().get();
        assertEquals("1000", left(screen));
        // btn_confirm opens a confirm dialog; confirming it sends the subscription, and the
        // success text is then read from the screen's dialog.
        ScreenSteps.tap(screen.findViewById(R.id.btn_confirm));
        ScreenSteps.confirm(ScreenSteps.awaitDialog(screen));
        assertTrue(ScreenSteps.dialogText(screen, "申购成功").contains("示例转债(783001) 申购成功"));

        // The same menu intent is reused to build a second, freshly loaded page.
        NewStockFragmentActivity again = Robolectric.buildActivity(NewStockFragmentActivity.class, item).setup().get();
        assertEquals("0", left(again));
    }

    /** The quantity the first bond's row shows as still open, once the page has it. */
    private static String left(NewStockFragmentActivity screen) throws Exception {
        final ListView list = (ListView) screen.findViewById(R.id.listview);
        // Waits for an adapter with exactly one row and a non-empty quantity cell, so a blank
        // value is never returned before the row is filled.
        waitFor("the bond", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1
                && ((TextView) ScreenSteps.row(list, 0).findViewById(R.id.quantity)).length() > 0);
        return ((TextView) ScreenSteps.row(list, 0).findViewById(R.id.quantity)).getText().toString();
    }
}
