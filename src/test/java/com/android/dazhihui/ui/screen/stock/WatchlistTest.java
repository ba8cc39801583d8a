/*
 * Drives MainScreen's watchlist tab and edit screen as a user would, checking the
 * SelfSelectedStockManager lists after each touch. setUp logs in the quote connection, clears the
 * phone login and both lists, builds MainScreen and accepts the disclaimer. The helpers work
 * together: tab switches pages and lets posted work run, row finds a laid-out child of the shown
 * ExpandableListView by its SelfStock tag, and popup long-presses that row and taps an entry in
 * the newest popup window. The trade tests log out first or log in through TradeTestSupport, and
 * end with logOut so later tests start logged out.
 */
package com.android.dazhihui.ui.screen.stock;

import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.db.AppSettings;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtEntrust;
import com.android.dazhihui.ui.delegate.screen.margin.MarginCommonScreen;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.ui.model.stock.adapter.OptionalHomeViewAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Vector;

import stubs.StandIns;
import stubs.TradeServerState;

/**
 * The watchlist tab: a stock whose chart was opened is listed under 最近浏览; its long-press popup's
 * 加自选 lists it under 我的自选, the popup's 删除 (confirmed) takes it off, and so does the edit
 * screen's delete, each touched as a user does.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
public class WatchlistTest {

    private MainScreen screen;
    private final SelfSelectedStockManager manager = SelfSelectedStockManager.getInstance();

    @Before
    public void setUp() throws Exception {
        stubs.StandIns.start();
        ScreenSteps.quoteLogin();
        AppSettings.mobileLoginInfo = null; // no account sync here (WatchlistSyncTest has it)
        // Both lists are emptied because the manager is a singleton and would otherwise keep
        // stocks from earlier tests.
        manager.setLocalSelfStockVector(new Vector<SelfStock>());
        manager.setBrowseStockVector(new Vector<SelfStock>());
        screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        ScreenSteps.takeDisclaimer();
    }

    private void tab(int tabId) {
        // Idling the looper for 300 ms lets the page's posted work and first requests run before
        // the tab is inspected.
        screen.getMainContainer().showPage(tabId, null, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** The laid-out row of the watchlist tab showing this code, or null. */
    private View row(String code) {
        // This short idle lets pending layout and adapter updates land before the children are
        // scanned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ExpandableListView list = (ExpandableListView) findList(screen.getWindow().getDecorView());
        // Only children attached to the list are checked, so a row that is scrolled away or inside
        // a collapsed group gives null, as does the absence of any shown list;
        // collapsedGroupStaysCollapsed relies on this.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            Object tag = list.getChildAt(i).getTag();
            if (tag instanceof SelfStock && code.equals(((SelfStock) tag).getCode())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static View findList(View v) {
        // isShown skips lists on hidden tabs, so the first visible ExpandableListView in
        // depth-first order is returned.
        if (v instanceof ExpandableListView && v.isShown()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findList(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Long-presses the row and taps the popup's entry with this id. */
    private void popup(String code, int entry) {
        ScreenSteps.longTap(row(code));
        // The latest popup window is the one the long press just opened, and it must be showing
        // before its entry is tapped.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ScreenSteps.tap(popup.getContentView().findViewById(entry));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void browsedStockIsAddedByLongPressAndRemoved() throws Exception {
        // A market row opens the chart, which records the stock as browsed.
        tab(MainContainer.TAB_MARKET);
        // openFirstRow returns false until a ranking row is laid out, so waitFor keeps retrying
        // it.
        waitFor("a ranking row", this::openFirstRow);
        waitFor("the browsed stock", () -> !manager.getBrowseStockVector().isEmpty());
        // Only one chart was opened, so the single browsed entry is the stock to look for.
        String code = manager.getBrowseStockVector().get(0).getCode();

        tab(MainContainer.TAB_SELF);
        // the index boards above the list ask their own quotes (2990 by codes)
        TextView index = (TextView) screen.findViewById(R.id.home_left_index).findViewById(R.id.tv_current);
        // The index board is filled by its own request; this is the exact text expected for its
        // current value.
        waitFor("the index board", () -> "3671.8".equals(index.getText().toString()));
        waitFor("the browsed row", () -> row(code) != null);
        popup(code, R.id.move_view);
        assertTrue(manager.isSelfStock(code));
        ExpandableListView list = (ExpandableListView) findList(screen.getWindow().getDecorView());
        OptionalHomeViewAdapter adapter = (OptionalHomeViewAdapter) list.getExpandableListAdapter();
        // Group 0 is 我的自选, which should hold just the added stock and be expanded so its row
        // shows.
        assertEquals(1, adapter.getChildrenCount(0));
        assertEquals(code, ((SelfStock) adapter.getChild(0, 0)).getCode());
        assertTrue(list.isGroupExpanded(0));

        // 删除 asks first; the row goes once confirmed.
        popup(code, R.id.del_view);
        // 删除 only takes effect after the confirmation dialog is accepted.
        ScreenSteps.confirm();
        assertFalse(manager.isSelfStock(code));
        assertEquals(0, adapter.getChildrenCount(0));
    }

    private boolean openFirstRow() throws Exception {
        View first = findRow(screen.getWindow().getDecorView());
        if (first == null) {
            return false;
        }
        ScreenSteps.tap(first);
        Intent chart = shadowOf(screen).getNextStartedActivity();
        assertNotNull(chart);
        // Building the chart from the started intent is what records the stock as browsed; the
        // activity is then paused, stopped and destroyed so it does not stay alive for the rest of
        // the test.
        ActivityController<StockChartScreen> c = Robolectric.buildActivity(StockChartScreen.class, chart).setup();
        c.pause().stop().destroy();
        return true;
    }

    /** A shown, clickable ranking row on the window (name, price and rate cells). */
    private static View findRow(View v) {
        // The position is read so that rows whose left edge falls outside the window's width, such
        // as rows laid out on a page beside the shown one, are skipped.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        if (!v.isShown()) {
            return null;
        }
        // A ranking row is recognised by being clickable, sitting directly in a ListView and
        // having exactly three children: the name, price and rate cells.
        if (v.isClickable() && v.getParent() instanceof ListView && at[0] >= 0 && at[0] < v.getRootView().getWidth()
                && v instanceof ViewGroup && ((ViewGroup) v).getChildCount() == 3) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findRow(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** 我的自选 collapsed stays so through two quote refreshes and a return to the tab; 最近浏览's row opens its stock. */
    @Test
    public void collapsedGroupStaysCollapsed() throws Exception {
        manager.addSelfStock("SH600000", "浦发银行");
        manager.addBrowseStock("SZ000002", "万科A");
        tab(MainContainer.TAB_SELF);
        waitFor("the rows", () -> row("SH600000") != null && row("SZ000002") != null);
        ExpandableListView list = (ExpandableListView) findList(screen.getWindow().getDecorView());
        // The group header's flat position minus the first visible position gives its child index
        // in the ListView; tapping that header collapses 我的自选.
        ScreenSteps.tap(list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0))
                - list.getFirstVisiblePosition()));
        // The count is kept in an array so the observer and the lambdas can change and read it.
        int[] changes = { 0 };
        list.getExpandableListAdapter().registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                changes[0]++;
            }
        });
        for (int n = 1; n <= 2; n++) {
            int refreshes = n;
            // Each pass moves the looper clock forward by one refresh interval and waits for the
            // adapter's next onChanged. This proves the data refreshed twice while the group
            // stayed collapsed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(AppConfig.getInstance().getRefreshInterval()));
            waitFor("refresh " + n, () -> changes[0] >= refreshes);
        }
        tab(MainContainer.TAB_HOME);
        tab(MainContainer.TAB_SELF);
        assertFalse(list.isGroupExpanded(0));
        // With the group collapsed, its stock has no laid-out row, so row returns null.
        assertNull(row("SH600000"));
        ScreenSteps.tap(row("SZ000002"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent chart = shadowOf(screen).getNextStartedActivity();
        assertEquals("SZ000002", ((com.android.dazhihui.ui.model.stock.StockVo) chart.getParcelableExtra("stock_vo")).getCode());
    }

    @Test
    public void stockViewedAgainStaysFirstAfterTheReload() throws Exception {
        manager.addBrowseStock("SH600000", "浦发银行");
        manager.addBrowseStock("SZ000002", "万科A");
        // Viewing SH600000 again moves it to the front instead of adding a duplicate; reloading
        // from storage must keep two entries in that order.
        manager.addBrowseStock("SH600000", "浦发银行");
        manager.loadDataFromLocal();
        assertEquals(2, manager.getBrowseStockVector().size());
        assertEquals("SH600000", manager.getBrowseStockVector().get(0).getCode());
    }

    @Test
    public void editScreenDeletesAStock() throws Exception {
        assertTrue(manager.addSelfStock("SH600000", "浦发银行"));
        SelfStockEditScreen edit = Robolectric.buildActivity(SelfStockEditScreen.class).setup().get();
        ListView rows = (ListView) edit.findViewById(R.id.edit_listview);
        ScreenSteps.tap(ScreenSteps.row(rows, 0).findViewById(R.id.dzh_delete_item_delete));
        ScreenSteps.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
        // Back is what saves the deletion; the stock stays off after the screen finishes.
        edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(edit.isFinishing());
        assertFalse(manager.isSelfStock("SH600000"));
    }

    /** A delete on the edit screen outlives the app going to the background and back; back then saves it. */
    @Test
    public void editScreenKeepsItsEditAfterAPause() throws Exception {
        assertTrue(manager.addSelfStock("SH600000", "浦发银行"));
        ActivityController<SelfStockEditScreen> controller = Robolectric.buildActivity(SelfStockEditScreen.class).setup();
        SelfStockEditScreen edit = controller.get();
        ListView rows = (ListView) edit.findViewById(R.id.edit_listview);
        ScreenSteps.tap(ScreenSteps.row(rows, 0).findViewById(R.id.dzh_delete_item_delete));
        ScreenSteps.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
        // A full pause-to-resume cycle must not bring the deleted row back into the list before
        // back saves the edit.
        controller.pause().stop().restart().start().resume();
        assertEquals(0, rows.getAdapter().getCount());
        edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(manager.isSelfStock("SH600000"));
    }

    /**
     * A Shenzhen share offers 买入 too; logged out, 600000's 买入 asks for the login, after which (the trade tab's
     * redirect) the 买入 page opens with 600000.
     */
    @Test
    public void quickBuyOpensAfterTheLogin() throws Exception {
        TradeSession.logout();
        manager.addSelfStock("SZ000002", "万科A");
        manager.addSelfStock("SH600000", "浦发银行");
        tab(MainContainer.TAB_SELF);
        // The row's type turns 1 once the quote has arrived, and only then does the popup offer
        // its trade entries.
        waitFor("the quotes", () -> row("SZ000002") != null && ((SelfStock) row("SZ000002").getTag()).getType() == 1);
        ScreenSteps.longTap(row("SZ000002"));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.getContentView().findViewById(R.id.trade_buy_view).isShown());
        popup.dismiss();
        popup("SH600000", R.id.trade_buy_view);
        Intent login = shadowOf(screen).getNextStartedActivity();
        // After the login, handleTradeRedirect uses the extras carried by the login intent to open
        // the pending 买入 page, with type 0 and the code without its market prefix.
        assertTrue(TradeTestSupport.loginDemo());
        TradeSession.handleTradeRedirect(screen, login.getExtras());
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(0, page.getIntExtra("type", -1));
        assertEquals("600000", page.getStringExtra("scode"));
        TradeTestSupport.logOut(null);
    }

    @Test
    public void indexBoardOpensItsChart() throws Exception {
        tab(MainContainer.TAB_SELF);
        TextView index = (TextView) screen.findViewById(R.id.home_left_index).findViewById(R.id.tv_current);
        waitFor("the index board", () -> "3671.8".equals(index.getText().toString()));
        ScreenSteps.tap(screen.findViewById(R.id.home_left_index));
        Intent chart = shadowOf(screen).getNextStartedActivity();
        assertEquals(StockChartScreen.class.getName(), chart.getComponent().getClassName());
        assertEquals("SFIF0001", ((com.android.dazhihui.ui.model.stock.StockVo) chart.getParcelableExtra("stock_vo")).getCode());
    }

    /** Logged out, an HK share's 买入 opens the 港股通 order page (GgtEntrust) with its code after the login. */
    @Test
    public void hkShareBuysThroughTheConnectPage() throws Exception {
        TradeSession.logout();
        manager.addSelfStock("HK00700", "腾讯控股");
        tab(MainContainer.TAB_SELF);
        waitFor("the quote", () -> row("HK00700") != null && ((SelfStock) row("HK00700").getTag()).getType() != 0);
        popup("HK00700", R.id.trade_buy_view);
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertTrue(TradeTestSupport.loginDemo());
        TradeSession.handleTradeRedirect(screen, login.getExtras());
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(GgtEntrust.class.getName(), page.getComponent().getClassName());
        assertEquals(0, page.getIntExtra("type", -1));
        // The 港股通 page receives the code without its HK prefix under the codes extra.
        assertEquals("00700", page.getStringExtra("codes"));
        TradeTestSupport.logOut(null);
    }

    /** On a credit login 600000's 买入 opens 担保品买入 (MarginCommonScreen) with 600000, which books a credit order. */
    @Test
    public void creditLoginBuysAsCollateral() throws Exception {
        assertTrue(TradeTestSupport.loginDemo("200001", 1));
        // This customer record belongs to the server's state, so its orders list shows whether the
        // form's submission was booked.
        TradeServerState.Customer credit = StandIns.trade.getState().login("200001", TradeServerState.DEMO_PASSWORD);
        manager.addSelfStock("SH600000", "浦发银行");
        tab(MainContainer.TAB_SELF);
        waitFor("the quote", () -> row("SH600000") != null && ((SelfStock) row("SH600000").getTag()).getType() != 0);
        popup("SH600000", R.id.trade_buy_view);
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(MarginCommonScreen.class.getName(), page.getComponent().getClassName());
        View form = Robolectric.buildActivity(MarginCommonScreen.class, page).setup().get().findViewById(R.id.trade_content);
        // The form's edit fields are, in order, code, price and quantity; the code is filled in
        // from the intent.
        assertEquals("600000", ScreenSteps.edits(form).get(0).getText().toString());
        ScreenSteps.edits(form).get(1).setText("10.00");
        ScreenSteps.edits(form).get(2).setText("100");
        ScreenSteps.press(form, "确定");
        assertTrue(ScreenSteps.promptText(), ScreenSteps.promptText().startsWith("委托成功"));
        // Exactly one credit order is booked for the customer.
        assertEquals(1, credit.orders.size());
        TradeTestSupport.logOut(null);
    }
}
