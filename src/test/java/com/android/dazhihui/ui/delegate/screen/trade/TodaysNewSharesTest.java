/*
 * Checks that the trade menu's 查看今日新股 link replaces the menu inside the trade tab with the
 * new-share page. After a demo login the main screen's trade tab is opened, and the test waits
 * until the menu is shown and the loading dialog is gone. It then taps the link and passes the
 * started intent back to the main screen. Finally it expects NewStockFragmentMain as the trade
 * fragment's current page, with a visible table of two rows.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.delegate.screen.TradeMainFragment;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockFragmentMain;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * 新股申购：查看今日新股 on the trade menu opens the trade tab's new-share page (menu 1102) in place of the menu,
 * listing today's new shares (12924).
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class TodaysNewSharesTest {
    private ActivityController<MainScreen> main;

    @After
    public void logOut() throws Exception {
        TradeTestSupport.logOut(main);
    }

    @Test
    public void opensTheNewSharePage() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        main = TradeTestSupport.openTradeTab();
        // The page manager's current fragment is the trade tab, since openTradeTab has just
        // selected it.
        final TradeMainFragment trade = (TradeMainFragment) main.get().getMainContainer().getPageManager().getCurrentFragment();
        // Both conditions are awaited so the tap reaches the finished menu rather than a screen
        // still covered by the loading dialog.
        ScreenSteps.waitFor("the menu", () -> trade.getCurrentFragment() instanceof TradeMenuGpNew
                && !((BaseActivity) main.get()).getLoadingDialog().isShowing());
        ScreenSteps.tap(trade.getCurrentFragment().getView().findViewById(R.id.xgsgMsg));
        // The tap only records an intent; startAgain delivers it to the main screen, which is then
        // expected to switch the trade tab's content instead of showing a separate screen.
        TradeTestSupport.startAgain(main, shadowOf(main.get()).getNextStartedActivity());
        assertTrue(trade.getCurrentFragment() instanceof NewStockFragmentMain);
        // The table view may not exist until the new page is built, hence the null and isShown
        // checks before counting its two rows.
        ScreenSteps.waitFor("today's new shares", () -> {
            TableLayoutGroup table = (TableLayoutGroup) main.get().findViewById(R.id.tableLayout);
            return table != null && table.isShown() && table.getDataModel().size() == 2;
        });
    }
}
