/*
 * The test taps the same balance-growth button on a menu host twice, once before and once after
 * the account signs the cash product. After each tap it waits until an activity has been started,
 * then takes it with ScreenSteps.next to check which page the server's answer chose.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.delegate.screen.trade.DailyEarningsCanYu;
import com.android.dazhihui.ui.delegate.screen.trade.MyDailyEarning;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * The trade menu's 余额增值 (TradeMenuGpNew, 12298): an account that has not signed the cash product is shown
 * DailyEarningsCanYu, one that has MyDailyEarning.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class BalanceGrowthJobTest {

    @Test
    public void opensThePageOfTheAccountsState() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        // The host carries the button, and idling the looper lets its layout and pending work
        // finish before the tap.
        ScreenSteps.MenuHost host = Robolectric.buildActivity(ScreenSteps.MenuHost.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The account has not signed yet, so the first tap must lead to the not-signed page.
        tapAndWait(host);
        ScreenSteps.next(host, DailyEarningsCanYu.class);
        // Signs through CashBaoSteps, so the next tap's request finds the account signed.
        CashBaoSteps.sign();
        tapAndWait(host);
        MyDailyEarning page = ScreenSteps.next(host, MyDailyEarning.class);
        ArrayList<View> shown = new ArrayList<View>();
        // findViewsWithText with FIND_VIEWS_WITH_TEXT collects every view in the window whose text
        // contains the phrase.
        page.getWindow().getDecorView().findViewsWithText(shown, "您已参与余额增值", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(!shown.isEmpty());
    }

    /** Taps 余额增值 and waits for the screen its answer opens. */
    private static void tapAndWait(final ScreenSteps.MenuHost host) throws Exception {
        // peekNextStartedActivity leaves the intent in place, so ScreenSteps.next can still take
        // it after the wait.
        ScreenSteps.tap(host.findViewById(R.id.btn_tty));
        ScreenSteps.waitFor("a screen", () -> shadowOf(host).peekNextStartedActivity() != null);
    }
}
