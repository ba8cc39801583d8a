/*
 * Places orders on the server state for both boards and then opens each board's own screens. The
 * ChiNext cancel list must show and withdraw only the ChiNext order. The STAR deal queries must
 * separate today's deal from one dated three days back and leave out the other board's deal.
 * orderNos reads each listed row's order number for comparison with Order.no, and fragment takes
 * the query activity's only page. The main looper is idled after each tab tap so the fragment
 * switch is committed before it is looked up.
 */
package com.android.dazhihui.ui.delegate.screen.technology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.delegate.screen.trade.ChuangPanhouCommonStock;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryActivity;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryFragment;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryMenu;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import stubs.StandIns;
import stubs.TradeServerState;
import stubs.TradeServerState.Order;

/**
 * 科创板交易 (TechnologyCommonStock) and 创业板 (ChuangPanhouCommonStock): 撤单 lists the board's waiting orders (22064,
 * 1021 the board) and a row's confirm withdraws it (22068); 查询 → 当日成交 and 历史成交 list the board's deals
 * (22066) of today and of the date range.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class BoardListsJobTest {
    /**
     * Set fresh by login before each test; the tests add their orders to it directly.
     */
    private TradeServerState state;

    /**
     * Runs before each test, so both tests start logged in with the demo account.
     */
    @Before
    public void login() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        state = StandIns.trade.getState();
    }

    @Test
    public void chiNextCancelWithdrawsItsOwnOrder() throws Exception {
        // The STAR order is placed only to show that the ChiNext cancel list leaves it out and
        // that withdrawing leaves it untouched.
        Order star = state.order(ScreenSteps.demo(), "688001", 0, new BigDecimal("20.00"), 100);
        Order chiNext = state.order(ScreenSteps.demo(), "300750", 0, new BigDecimal("150.00"), 100);
        ChuangPanhouCommonStock screen = Robolectric.buildActivity(ChuangPanhouCommonStock.class).setup().get();
        ScreenSteps.tap(screen.findViewById(R.id.tv_cancel));
        // Lets the tab switch's fragment transaction finish, so the tag lookup on the next line
        // finds the cancel list.
        shadowOf(Looper.getMainLooper()).idle();
        TradeQueryFragment list = (TradeQueryFragment) screen.getSupportFragmentManager().findFragmentByTag("2");
        ScreenSteps.waitFor("the waiting order", () -> orderNos(list).contains(chiNext.no));
        // Exactly one row means the STAR order is not listed.
        assertEquals(1, orderNos(list).size());
        ScreenSteps.tapRow(list.tableLayoutGroup, 0);
        ScreenSteps.confirm(ScreenSteps.awaitDialog(screen));
        // Status 2 is what the test waits for after the withdrawal. The STAR order must keep
        // status 0.
        ScreenSteps.waitFor("withdrawn", () -> chiNext.status == 2);
        assertEquals(0, star.status);
    }

    @Test
    public void starDealsOfTodayAndOfTheDates() throws Exception {
        Order today = state.order(ScreenSteps.demo(), "688001", 0, new BigDecimal("30.00"), 100);
        Order earlier = state.order(ScreenSteps.demo(), "688001", 0, new BigDecimal("30.00"), 200);
        // Moving this order's date three days back takes it out of today's deals but keeps it
        // inside the history query's date range.
        earlier.date = TradeSession.getDate(-3);
        // A ChiNext deal that neither STAR list may show.
        state.order(ScreenSteps.demo(), "300750", 0, new BigDecimal("200.00"), 100);
        TechnologyCommonStock screen = Robolectric.buildActivity(TechnologyCommonStock.class).setup().get();
        ScreenSteps.tap(screen.findViewById(R.id.tv_cc));
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = ((TradeQueryMenu) screen.getSupportFragmentManager()
                .findFragmentByTag(screen.getString(R.string.tradeTechnology_query))).listView;

        ScreenSteps.clickItem(menu, screen.getString(R.string.TradeQueryMenu_DRCJ));
        TradeQueryFragment deals = fragment(ScreenSteps.next(screen, TradeQueryActivity.class));
        ScreenSteps.waitFor("today's deal", () -> orderNos(deals).contains(today.no));
        // Only today's STAR deal is listed: the earlier one falls on another day and the ChiNext
        // one belongs to the other board.
        assertEquals(1, orderNos(deals).size());
        ScreenSteps.clickItem(menu, screen.getString(R.string.TradeQueryMenu_LSCJ));
        TradeQueryFragment history = fragment(ScreenSteps.next(screen, TradeQueryActivity.class));
        // The history holds the two STAR deals, today's and the earlier one, but not the ChiNext
        // deal.
        ScreenSteps.waitFor("both deals", () -> orderNos(history).size() == 2);
        assertTrue(orderNos(history).contains(earlier.no));
    }

    private static TradeQueryFragment fragment(TradeQueryActivity screen) {
        // The query activity holds a single fragment, taken as its first.
        return (TradeQueryFragment) screen.getSupportFragmentManager().getFragments().get(0);
    }

    private static List<String> orderNos(TradeQueryFragment list) {
        List<String> nos = new ArrayList<String>();
        for (int i = 0; i < list.tableLayoutGroup.getDataModel().size(); i++) {
            // The 1042 value of each row is compared with Order.no by the callers.
            nos.add(list.getRowData(i).get("1042"));
        }
        return nos;
    }
}
