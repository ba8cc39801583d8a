/*
 * Tests the home tab of MainScreen against the stub HTTP server. It covers the function grid and
 * bulletin marquee loaded from the server, the page each grid cell opens, and the news block under
 * the grid. setUp starts the stubs and clears the static HomeFragment.bulletins. Content arrives
 * asynchronously, so each test polls while idling the main looper. cellNames reads every cell's
 * label, so cells are found by name rather than by position.
 */
package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.widget.VerticalMarqueeView;

import java.util.ArrayList;
import java.util.List;

import com.pelnotra.ui.FMMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** The home tab shows the function grid and the bulletin marquee the HTTP stand-in serves; each cell opens its page. */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class HomePageTest {

    @Before
    public void setUp() {
        stubs.StandIns.start();
        HomeFragment.bulletins = null;
    }

    private static List<String> cellNames(ViewGroup grid) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Each cell's label is the TextView at child index 1 of the cell; a cell laid out
            // otherwise would throw ClassCastException.
            names.add(((TextView) ((ViewGroup) grid.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        return names;
    }

    @Test
    public void functionGridAndBulletinsComeFromTheServer() throws Exception {
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        ViewGroup grid = null;
        VerticalMarqueeView marquee = null;
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to ten seconds until the grid holds 自选股 and the marquee has at least one
        // notice. Both views are looked up again each round, since they may not exist yet.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            grid = (ViewGroup) screen.findViewById(R.id.function_gridview_Layout);
            marquee = (VerticalMarqueeView) screen.findViewById(R.id.verticalMarquee);
            if (grid != null && marquee != null && cellNames(grid).contains("自选股")
                    && marquee.getNotices().size() > 0) {
                break;
            }
            Thread.sleep(50);
        }
        assertTrue("grid: " + (grid == null ? null : cellNames(grid)), grid != null && cellNames(grid).contains("自选股"));
        assertTrue(marquee.getNotices().contains("系统升级公告"));
    }

    /** Each cell of the home grid opens its page: a tab of the main screen or a screen of its own. */
    @Test
    public void gridCellsOpenTheirPages() throws Exception {
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        final ViewGroup grid = (ViewGroup) screen.findViewById(R.id.function_gridview_Layout);
        // Waiting for 公告 makes sure the grid holds its loaded cells before any is clicked.
        assertTrue(ScreenSteps.waitFor(() -> cellNames(grid).contains("公告")));
        // Each pair is a cell label and its target: either a MainContainer tab id as an Integer,
        // or the Activity class expected to start.
        Object[][] cells = { { "自选股", MainContainer.TAB_SELF }, { "行情", MainContainer.TAB_MARKET },
                { "资讯", MainContainer.TAB_NEWS }, { "交易", MainContainer.TAB_TRADE }, { "更多", MainContainer.TAB_MORE },
                { "公告", BrowserActivity.class }, { "财经FM", FMMain.class } };
        for (Object[] cell : cells) {
            // Returns to the home tab before every click, since the previous cell may have
            // switched tabs.
            screen.getMainContainer().showPage(MainContainer.TAB_HOME, null, 0);
            shadowOf(Looper.getMainLooper()).idle();
            grid.getChildAt(cellNames(grid).indexOf(cell[0])).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(screen).getNextStartedActivity();
            // Tab cells are checked by the container's current tab. Other cells are checked by the
            // started Intent, whose class comes from its component or, for an implicit Intent,
            // from the activity the package manager resolves.
            if (cell[1] instanceof Integer) {
                assertEquals(cell[0] + " opens its tab", cell[1], screen.getMainContainer().getCurrentTabId());
            } else {
                assertEquals(((Class<?>) cell[1]).getName(), started.getComponent() == null
                        ? screen.getPackageManager().resolveActivity(started, 0).activityInfo.name
                        : started.getComponent().getClassName());
            }
        }
    }

    /** The home config's newsMap (type 1) names the news file; its column's entries are listed under the grid. */
    @Test
    public void newsBlockShowsTheServersItems() throws Exception {
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        List<TextView> texts = new ArrayList<TextView>();
        // Passes once some TextView under home_news reads yaowen 资讯 1 and is shown. The list is
        // cleared each round so collect refills it from the current views.
        ScreenSteps.waitFor("the news items", () -> {
            texts.clear();
            ScreenSteps.collect(screen.findViewById(R.id.home_news), TextView.class, texts);
            for (TextView t : texts) {
                if ("yaowen 资讯 1".equals(t.getText().toString()) && t.isShown()) {
                    return true;
                }
            }
            return false;
        });
    }
}
