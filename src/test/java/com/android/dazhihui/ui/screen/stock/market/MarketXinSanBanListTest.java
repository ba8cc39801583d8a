/*
 * Adds MarketXinSanBanFragment to a bare FragmentActivity and checks what fills its menuSubscribe
 * map, whose keys are the list indexes. setUp caches a 三板 config under SANBAN_CYB, and the index
 * cell later opens the code named in that config. Replies arrive asynchronously, so the tests poll
 * by idling the main looper and sleeping 50 ms, up to a 15-second wall-clock deadline. Two tests
 * send the dispatch login first, while the index test leaves it out and taps the cells as they are
 * right after a tab change.
 */
package com.android.dazhihui.ui.screen.stock.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.market.MarketStockVo;
import com.android.dazhihui.ui.widget.CustomGridView;
import com.android.dazhihui.util.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The NEEQ (新三板) market page asks the quote stand-in for its rank lists and shows the rows. */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class MarketXinSanBanListTest {

    @Before
    public void setUp() {
        stubs.StandIns.start();
        // The page's menu and index codes come from the cached 三板 config (SanbanManager, SANBAN_CYB).
        SettingsStore.getInstance(RuntimeEnvironment.getApplication()).putYyzString("SANBAN_CYB",
                "[{\"data\":{\"xsblm\":[{\"flag_id\":\"xsbsg\",\"info\":\"三板发行&http://127.0.0.1:18080/sb.html\"}],"
                        + "\"xsbzs\":[{\"flag_id\":\"zs\",\"info\":\"SH000001\"}]}}]");
    }

    @Test
    public void rankListsFillFromTheQuoteServer() throws Exception {
        // The app's dispatch login (1000) names the quote server; the page's requests wait for it.
        NetworkManager.getInstance().sendRequest(ServerConnectionManager.getInstance().buildLoginRequest());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MarketXinSanBanFragment fragment = new MarketXinSanBanFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The quick-menu popup must exist straight after commitNow, so it is built while the
        // fragment is created.
        assertNotNull(fragment.quickMenuPopup);
        // The deadline uses wall-clock time, since replies come from outside the looper and idling
        // alone does not wait for them.
        long end = System.currentTimeMillis() + 15000;
        ArrayList<MarketStockVo> rows = null;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Lists are checked in title order, and the first non-empty one is kept.
            for (int i = 0; i < fragment.titles.length && rows == null; i++) {
                ArrayList<MarketStockVo> list = fragment.menuSubscribe.get(i);
                if (list != null && !list.isEmpty()) {
                    rows = list;
                }
            }
            if (rows != null) {
                break;
            }
            Thread.sleep(50);
        }
        assertNotNull("no rank rows from the stand-in", rows);
        // Rank rows from this page carry codes with the SO prefix.
        assertTrue(rows.get(0).getStockCode().startsWith("SO"));
    }

    /** A board's tab (精选层, 47) fills 涨幅榜 with its rising shares and 跌幅榜 with its falling ones. */
    @Test
    public void boardTabSplitsRisingFromFalling() throws Exception {
        NetworkManager.getInstance().sendRequest(ServerConnectionManager.getInstance().buildLoginRequest());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MarketXinSanBanFragment fragment = new MarketXinSanBanFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        long end = System.currentTimeMillis() + 15000;
        // the first tab's (挂牌公司) lists and indices arrive before the tab changes
        while (System.currentTimeMillis() < end && fragment.menuSubscribe.get(fragment.titles.length) == null) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // After the switch, entries 0 and 1 (涨幅榜 and 跌幅榜) are polled until the board's replies
        // fill both.
        fragment.setCurrentTab("精选层");
        end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end && (fragment.menuSubscribe.get(0) == null
                || fragment.menuSubscribe.get(1) == null)) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull("no 涨幅榜 rows", fragment.menuSubscribe.get(0));
        assertNotNull("no 跌幅榜 rows", fragment.menuSubscribe.get(1));
        // The sign of each row's 涨幅 text shows which list it belongs to: + in 涨幅榜, - in 跌幅榜.
        for (MarketStockVo vo : fragment.menuSubscribe.get(0)) {
            assertTrue(vo.getStockCode() + " " + vo.getZf(), vo.getZf().startsWith("+"));
        }
        for (MarketStockVo vo : fragment.menuSubscribe.get(1)) {
            assertTrue(vo.getStockCode() + " " + vo.getZf(), vo.getZf().startsWith("-"));
        }
    }

    /** An index cell tapped right after a board tab was chosen, before new quotes came, opens that index. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void indexCellOpensItsChartAfterATabChange() throws Exception {
        // No dispatch login is sent here, so the page's requests wait and the tap hits the index
        // cells as they stand after the tab change.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MarketXinSanBanFragment fragment = new MarketXinSanBanFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        CustomGridView indices = ScreenSteps.find(fragment.getView().findViewById(R.id.vp_index), CustomGridView.class);
        fragment.setCurrentTab("精选层");
        shadowOf(Looper.getMainLooper()).idle();
        // Cell 0 must still open SH000001, the index named by the cached config, even though the
        // tab has changed.
        ScreenSteps.tap(ScreenSteps.row(indices, 0));
        Intent chart = shadowOf(activity).getNextStartedActivity();
        assertNotNull(chart);
        assertEquals("SH000001", ((StockVo) chart.getParcelableExtra("stock_vo")).getCode());
    }
}
