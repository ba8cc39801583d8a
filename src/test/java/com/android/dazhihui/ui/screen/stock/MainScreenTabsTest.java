package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.dazhihui.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** The main shell: its bottom tabs switch between home, watchlist and market pages. */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class MainScreenTabsTest {

    @Before
    public void setUp() {
        stubs.StandIns.start();
    }

    @Test
    public void tabsShowTheirPages() {
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MainContainer container = screen.getMainContainer();
        assertNotNull(container);
        assertEquals(MainContainer.TAB_HOME, container.getCurrentTabId());

        container.showPage(MainContainer.TAB_SELF, null, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(container.getPageManager().getCurrentFragment() instanceof OptionalStockHomeFragment);

        container.showPage(MainContainer.TAB_MARKET, null, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainContainer.TAB_MARKET, container.getCurrentTabId());
        assertTrue(container.getPageManager().getCurrentFragment() instanceof MarketMainFragment);
    }
}
