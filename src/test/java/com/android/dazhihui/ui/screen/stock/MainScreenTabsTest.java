package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.dazhihui.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * The main shell: its bottom tabs, touched, open the home, watchlist, market and news pages, each of
 * which runs on without throwing or freezing the main thread.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class MainScreenTabsTest {

    @Before
    public void setUp() {
        stubs.StandIns.start();
    }

    /** The clickable button of the window whose word shows this text (a bottom tab). */
    private static View tab(View v, String text) {
        if (v instanceof TextView && ((View) v.getParent()).isClickable() && text.equals(((TextView) v).getText().toString())) {
            return (View) v.getParent();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = tab(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Lets the main looper run for this long; false when it cannot get there because a task keeps
     * posting itself without a delay (a frozen main thread).
     */
    private static boolean runFor(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + millis;
        for (int i = 0; i < 500; i++) {
            if (!looper.isIdle()) {
                looper.runOneTask();
                continue;
            }
            long next = looper.getNextScheduledTaskTime().toMillis();
            long now = SystemClock.uptimeMillis();
            if (next == 0 || next > end) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(0, end - now)));
                return true;
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(0, next - now)));
        }
        return false;
    }

    @Test
    public void tabsShowTheirPages() {
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MainContainer container = screen.getMainContainer();
        assertNotNull(container);
        assertEquals(MainContainer.TAB_HOME, container.getCurrentTabId());

        Object[][] tabs = { { "自选", OptionalStockHomeFragment.class }, { "行情", MarketMainFragment.class },
                { "资讯", NewsListRight.class }, { "首页", HomeFragment.class } };
        for (Object[] t : tabs) {
            tab(screen.getWindow().getDecorView(), (String) t[0]).performClick();
            assertTrue(t[0] + " froze the main thread", runFor(6000));
            assertTrue(((Class<?>) t[1]).isInstance(container.getPageManager().getCurrentFragment()));
        }
        assertEquals(MainContainer.TAB_HOME, container.getCurrentTabId());
    }
}
