/*
 * Exercises TradeCommonStock, opening one tab per test through the "type" extra and acting through
 * its views. Effects are checked on the server-side Customer that the @Before login returns: its
 * balance, holdings and orders are read before an action and compared afterwards. The open,
 * dialog, confirm and placeOrder helpers share one flow: after each tap the main looper is
 * drained, and confirm dialogs are found as framework fragments. Tests that replace the 11146
 * handler restore the previous one in a finally block so the other tests keep the default answer.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.stock.StockChartFragment;
import com.android.dazhihui.ui.screen.stock.StockChartScreen;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import stubs.StandIns;
import stubs.TradeServerHandlers;
import stubs.TradeServerRecord;
import stubs.TradeServerState;
import stubs.TradeServerState.Customer;
import stubs.TradeServerState.Order;

/**
 * The trade screen TradeCommonStock as TradeMenuGpNew's buttons start it (extra "type" 0 buy, 1 sell,
 * 2 cancel, 3 holdings, 4 queries), driven by its views against the trade stand-in.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class TradeCommonStockTest {
    /**
     * The same demo account the app logs in with, so every order the screen places shows up in
     * this object.
     */
    private Customer customer;

    @Before
    public void login() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        // Read afterwards as the reference for every balance, holding and order check.
        customer = state().login(TradeServerState.DEMO_ACCOUNT, TradeServerState.DEMO_PASSWORD);
    }

    private static TradeServerState state() {
        return StandIns.trade.getState();
    }

    /** TradeMenuGpNew's ll_buy/ll_sell/ll_cancel/ll_holding/ll_search: startScreen(TradeCommonStock, {type}). */
    static TradeCommonStock open(int type) {
        // TradeMenuGpNew starts the screen with this extra; each tab's fragment is later found
        // under the type as its tag, e.g. "3" for holdings.
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TradeCommonStock.class).putExtras(bundle);
        TradeCommonStock screen = Robolectric.buildActivity(TradeCommonStock.class, intent).setup().get();
        // setup() runs the activity through its start-up callbacks; draining the main looper here
        // also runs the fragment work and first requests they post, so callers see the tab in
        // place.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** The CommonDialog shown last on the screen. */
    private static CommonDialog dialog(Activity screen) {
        // CommonDialog is found under the empty tag; any other fragment, or none, gives null,
        // which the waits below use to mean the dialog is not shown yet.
        Fragment f = screen.getFragmentManager().findFragmentByTag("");
        return f instanceof CommonDialog ? (CommonDialog) f : null;
    }

    /**
     * Requires a CommonDialog to be showing; it taps its confirm button and runs whatever that
     * posts.
     */
    private static void confirm(Activity screen) {
        ScreenSteps.tap(dialog(screen).getView().findViewById(R.id.confirm));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills the order form (the name comes from the stand-in's 11102), presses the button and confirms. */
    private void placeOrder(TradeCommonStock screen, String code, String price, String amount) throws Exception {
        View form = screen.findViewById(R.id.trade_content);
        ((EditText) form.findViewById(R.id.et_code)).setText(code);
        // The form's fields are found by tag, the tag being the field's label.
        final TextView name = (TextView) form.findViewWithTag("证券名称");
        // Price and amount are typed only after the code lookup has answered, because the lookup
        // fills the price field itself and would overwrite an earlier entry.
        assertTrue(ScreenSteps.waitFor(() -> name.getText().toString().endsWith(state().stock(code).name)));
        ((EditText) form.findViewById(R.id.et_price)).setText(price);
        ((EditText) form.findViewById(R.id.et_num)).setText(amount);
        // The entrust button only opens the confirm dialog; draining the looper makes it appear
        // before confirm looks it up.
        ScreenSteps.tap(form.findViewById(R.id.btn_entrust));
        shadowOf(Looper.getMainLooper()).idle();
        // The order count is taken before confirming, so the wait detects exactly one new order.
        final int orders = customer.orders.size();
        confirm(screen);
        // The answer dialog replaces the confirm dialog, so the wait requires both the new order
        // and a dialog whose content carries 合同号.
        assertTrue(ScreenSteps.waitFor(() -> customer.orders.size() == orders + 1 && dialog(screen) != null
                && ((TextView) dialog(screen).getView().findViewById(R.id.content)).getText().toString().contains("合同号")));
    }

    /**
     * Buys 100 shares of 600000 at 7.42, which must cost 100 × 7.42 = 742.00 and add 100 shares to
     * the holding.
     */
    @Test
    public void buyOrderSpendsFundsOnShares() throws Exception {
        BigDecimal balance = customer.balance;
        long held = customer.holdings.get("600000").quantity;
        TradeCommonStock screen = open(0);
        assertEquals("买入", ((DzhHeader) screen.findViewById(R.id.trade_header)).getTitleObj().title);
        placeOrder(screen, "600000", "7.42", "100");
        Order order = customer.orders.get(customer.orders.size() - 1);
        // Direction 0 is recorded for a buy.
        assertEquals(0, order.direction);
        // compareTo is used so that 742.00 and a differently scaled equal amount still match.
        assertEquals(0, balance.subtract(new BigDecimal("742.00")).compareTo(customer.balance));
        assertEquals(held + 100, customer.holdings.get("600000").quantity);
        assertTrue(((TextView) dialog(screen).getView().findViewById(R.id.content)).getText().toString().contains(order.no));
    }

    /**
     * A share the trade stand-in takes from the quotes (market.txt's 300750, latest 185.10): offered and filled at its
     * quote; typed over 600000, it brings its own price, not 600000's 7.42.
     */
    @Test
    public void quotedShareIsBoughtAtItsQuote() throws Exception {
        // Typing a code fills the price field from the lookup: 7.42 for 600000, then 185.10 once
        // 300750 is typed over it.
        BigDecimal balance = customer.balance;
        TradeCommonStock screen = open(0);
        final EditText price = (EditText) screen.findViewById(R.id.et_price);
        ((EditText) screen.findViewById(R.id.et_code)).setText("600000");
        assertTrue(ScreenSteps.waitFor(() -> "7.42".equals(price.getText().toString())));
        ((EditText) screen.findViewById(R.id.et_code)).setText("300750");
        assertTrue(ScreenSteps.waitFor(() -> "185.10".equals(price.getText().toString())));
        // The order is offered at 190.00 but must fill at the quote, so the debit is 100 × 185.10
        // = 18510.00, not 19000.00.
        placeOrder(screen, "300750", "190.00", "100");
        assertEquals(0, new BigDecimal("185.10").compareTo(customer.orders.get(customer.orders.size() - 1).dealPrice));
        assertEquals(0, balance.subtract(new BigDecimal("18510.00")).compareTo(customer.balance));
    }

    /** A wrong code (609999, refused by 11102) typed over 300122 leaves none of 智飞生物's figures on the form. */
    @Test
    public void wrongCodeAfterAGoodOneClearsTheForm() throws Exception {
        // After the lookup of 300122 has filled the form, the refused code must reset the name,
        // limit and funds fields.
        TradeCommonStock screen = open(0);
        View form = screen.findViewById(R.id.trade_content);
        final TextView name = (TextView) form.findViewWithTag("证券名称");
        ((EditText) form.findViewById(R.id.et_code)).setText("300122");
        assertTrue(ScreenSteps.waitFor(() -> name.getText().toString().endsWith("智飞生物")));
        ((EditText) form.findViewById(R.id.et_code)).setText("609999");
        assertTrue(ScreenSteps.waitFor(() -> dialog(screen) != null && ((TextView) dialog(screen).getView()
                .findViewById(R.id.content)).getText().toString().contains("证券代码不存在")));
        // Each field is labelled with its tag followed by "：", and "--" marks an empty value.
        for (String tag : new String[]{"证券名称", "涨停/跌停", "可用资金"}) {
            assertEquals(tag + "：--", ((TextView) form.findViewWithTag(tag)).getText().toString());
        }
    }

    /** A STAR share (688111, previous close 280.10): the 买入 page's limits (11102) are its chart's (2939), ±20 %. */
    @Test
    public void starShareLimitsAreItsCharts() throws Exception {
        // Sends the quote server's login request first, so the chart opened next can get its
        // quote.
        NetworkManager.getInstance().sendRequest(ServerConnectionManager.getInstance().buildLoginRequest());
        StockChartScreen chart = Robolectric.buildActivity(StockChartScreen.class, new Intent(RuntimeEnvironment.getApplication(),
                StockChartScreen.class).putExtra("stock_vo", new StockVo("", "SH688111", 1, false))).setup().get();
        final StockChartFragment quote = (StockChartFragment) chart.getSupportFragmentManager()
                .findFragmentByTag(StockChartFragment.class.getSimpleName());
        // The chart's down limit is 280.10 × 0.8 = 224.08; waiting for it guarantees both limits
        // are loaded before the trade page is compared with them.
        assertTrue(ScreenSteps.waitFor(() -> "224.08".equals(quote.getStockVo().getDownLimit())));
        TradeCommonStock screen = open(0);
        ((EditText) screen.findViewById(R.id.et_code)).setText("688111");
        final TextView limits = (TextView) screen.findViewById(R.id.trade_content).findViewWithTag("涨停/跌停");
        // Waits until the lookup has replaced the empty "：--" value.
        assertTrue(ScreenSteps.waitFor(() -> !limits.getText().toString().endsWith("：--")));
        // The expected text is built from the chart's own values, so the trade page's limits must
        // equal the chart's, here 336.12/224.08.
        assertEquals("涨停/跌停：" + quote.getStockVo().getRiseLimit() + "/" + quote.getStockVo().getDownLimit(),
                limits.getText().toString());
    }

    /**
     * Sells 100 shares of 600000 at 7.42: the balance rises by 742.00 and both the quantity and
     * the available quantity drop by 100.
     */
    @Test
    public void sellOrderTurnsSharesIntoFunds() throws Exception {
        BigDecimal balance = customer.balance;
        long held = customer.holdings.get("600000").quantity;
        TradeCommonStock screen = open(1);
        placeOrder(screen, "600000", "7.42", "100");
        // Direction 1 is recorded for a sell.
        assertEquals(1, customer.orders.get(customer.orders.size() - 1).direction);
        assertEquals(0, balance.add(new BigDecimal("742.00")).compareTo(customer.balance));
        assertEquals(held - 100, customer.holdings.get("600000").quantity);
        assertEquals(held - 100, customer.holdings.get("600000").available);
    }

    @Test
    public void cancelTabCancelsTheOpenOrder() throws Exception {
        // Available funds are read before the buy of 1000 at 7.00 is created, so after the cancel
        // they must be back to exactly this value.
        BigDecimal available = customer.available();
        Order open = state().order(customer, "600000", 0, new BigDecimal("7.00"), 1000);
        TradeCommonStock screen = open(2);
        // Type 2 shows a TradeQueryFragment tagged "2" listing the orders.
        final TradeQueryFragment list = (TradeQueryFragment) screen.getSupportFragmentManager().findFragmentByTag("2");
        assertTrue(ScreenSteps.waitFor(() -> list.tableLayoutGroup.getDataModel().size() > 0));
        // The rows are scanned until one carries the order's number under 1042; the order's
        // position in the list is not assumed.
        int row = 0;
        while (!open.no.equals(list.getRowData(row).get("1042"))) {
            row++;
        }
        assertEquals("600000", list.tableLayoutGroup.getDataModel().get(row).code);
        // Tapping the row opens the cancel confirmation, which must name the order.
        ScreenSteps.tapRow(list.tableLayoutGroup, row);
        assertTrue(((TextView) dialog(screen).getView().findViewById(R.id.content)).getText().toString().contains(open.no));
        confirm(screen);
        // Status 2 is the state the server gives a cancelled order.
        assertTrue(ScreenSteps.waitFor(() -> open.status == 2));
        assertEquals(0, available.compareTo(customer.available()));
    }

    @Test
    public void holdingsTabListsSharesAndCapitalAndSellsAHolding() throws Exception {
        TradeCommonStock screen = open(3);
        CapitalHoldActivity hold = (CapitalHoldActivity) screen.getSupportFragmentManager().findFragmentByTag("3");
        final TableLayoutGroup table = (TableLayoutGroup) hold.getView().findViewById(R.id.ll_old_table);
        // Polled until there is one row per holding.
        assertTrue(ScreenSteps.waitFor(() -> table.getDataModel().size() == customer.holdings.size()));
        for (TableLayoutGroup.TableRow2 row : table.getDataModel()) {
            assertEquals(state().stock(row.code).name, row.name);
            assertTrue(customer.holdings.containsKey(row.code));
        }
        TextView available = (TextView) hold.getView().findViewById(R.id.avaliable_text);
        // setScale(2) formats the customer's available funds with two decimals, e.g. 1234.5 as
        // "1234.50", the form the text view must show.
        assertEquals(customer.available().setScale(2).toPlainString(), available.getText().toString());

        // a row's quick sell opens the sell tab with that stock in the form
        TableLayoutGroup.TableRow2 first = table.getDataModel().get(0);
        // Tapping a row opens a popup window; its tv_festsell action switches to the sell tab,
        // tagged "1".
        ScreenSteps.tapRow(table, 0);
        ScreenSteps.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_festsell));
        shadowOf(Looper.getMainLooper()).idle();
        View sell = screen.getSupportFragmentManager().findFragmentByTag("1").getView();
        assertEquals(first.code, ((EditText) sell.findViewById(R.id.et_code)).getText().toString());
        final TextView name = (TextView) sell.findViewWithTag("证券名称");
        // The code is put into the sell form and its lookup must fill the row's name.
        assertTrue(ScreenSteps.waitFor(() -> name.getText().toString().endsWith(first.name)));
    }

    /** 持仓 lists the holdings by 参考市值 (1065), highest first: two a few cents apart in order, one without it last. */
    @Test
    public void holdingsAreOrderedByMarketValue() throws Exception {
        // answer installs a handler that returns three fixed rows for 11146 and hands back the
        // previous handler, which is restored in the finally block.
        TradeServerHandlers.Handler before = TradeTestSupport.answer("11146", (r, c, s) -> new TradeServerRecord.Answer("11146")
                .row(holding("600000", "3", "100.20")).row(holding("000002", "2", null)).row(holding("600519", "3", "100.80")).build());
        try {
            CapitalHoldActivity hold = (CapitalHoldActivity) open(3).getSupportFragmentManager().findFragmentByTag("3");
            final TableLayoutGroup table = (TableLayoutGroup) hold.getView().findViewById(R.id.ll_old_table);
            assertTrue(ScreenSteps.waitFor(() -> table.getDataModel().size() == 3));
            // 100.80 sorts before 100.20, and the row without 1065 comes last even though it was
            // sent second.
            assertEquals("600519", table.getDataModel().get(0).code);
            assertEquals("600000", table.getDataModel().get(1).code);
            assertEquals("000002", table.getDataModel().get(2).code);
        } finally {
            StandIns.trade.getHandlers().register("11146", before);
        }
    }

    /** 持仓 lists a holding whose 浮动盈亏 (1064) the server gives as "--" beside one with a profit. */
    @Test
    public void holdingWithoutProfitIsListed() throws Exception {
        // Same row as in the ordering test, but with 1064 set to "--".
        Map<String, String> blank = holding("600000", "3", "100.20");
        blank.put("1064", "--");
        TradeServerHandlers.Handler before = TradeTestSupport.answer("11146", (r, c, s) -> new TradeServerRecord.Answer("11146")
                .row(holding("600519", "3", "100.80")).row(blank).build());
        try {
            CapitalHoldActivity hold = (CapitalHoldActivity) open(3).getSupportFragmentManager().findFragmentByTag("3");
            final TableLayoutGroup table = (TableLayoutGroup) hold.getView().findViewById(R.id.ll_old_table);
            assertTrue(ScreenSteps.waitFor(() -> table.getDataModel().size() == 2));
        } finally {
            // Restoring through answer has the same effect as registering the previous handler
            // directly.
            TradeTestSupport.answer("11146", before);
        }
    }

    /**
     * Builds one holding row: 1037 the name from the server state, 1036 the code, 1021 the market
     * and, only when value is non-null, 1065. LinkedHashMap keeps the fields in that order.
     */
    private static Map<String, String> holding(String code, String market, String value) {
        Map<String, String> row = new LinkedHashMap<String, String>();
        row.put("1037", state().stock(code).name);
        row.put("1036", code);
        row.put("1021", market);
        if (value != null) {
            row.put("1065", value);
        }
        return row;
    }

    @Test
    public void queryMenuListsTodaysOrdersTradesAndFlows() throws Exception {
        // Two buys of 000002, at 8.74 and 7.00; only orders the server marks with status 1 count
        // as trades.
        Order filled = state().order(customer, "000002", 0, new BigDecimal("8.74"), 100);
        Order waiting = state().order(customer, "000002", 0, new BigDecimal("7.00"), 100);
        // Trades are counted from the statuses rather than assumed, so the expected 当日成交 row count
        // follows whatever the server filled.
        int trades = 0;
        for (Order o : customer.orders) {
            trades += o.status == 1 ? 1 : 0;
        }
        TradeCommonStock screen = open(4);
        ListView listView = ((TradeQueryMenu) screen.getSupportFragmentManager().findFragmentByTag("4")).listView;
        // Three parallel arrays: the menu item, the expected row count, and a value the newest row
        // must contain; the flow value is field 4 of the last flow.
        int[] items = {R.string.TradeQueryMenu_DRWT, R.string.TradeQueryMenu_DRCJ, R.string.TradeQueryMenu_ZJLS};
        int[] rows = {customer.orders.size(), trades, customer.flows.size()};
        String[] newest = {waiting.no, filled.no, customer.flows.get(customer.flows.size() - 1)[4]};
        for (int k = 0; k < items.length; k++) {
            int pos = 0;
            // The menu position is found by comparing each adapter item with the item's label.
            while (!screen.getString(items[k]).equals(listView.getAdapter().getItem(pos))) {
                pos++;
            }
            ScreenSteps.tap(ScreenSteps.row(listView, pos));
            // The tap only records the started intent, so the query screen is built from that
            // intent here.
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(TradeQueryActivity.class.getName(), next.getComponent().getClassName());
            TradeQueryActivity query = Robolectric.buildActivity(TradeQueryActivity.class, next).setup().get();
            final TableLayoutGroup table = ((TradeQueryFragment) query.getSupportFragmentManager().getFragments().get(0)).tableLayoutGroup;
            final int count = rows[k];
            assertTrue(ScreenSteps.waitFor(() -> table.getDataModel().size() == count));
            // Row 0 must hold the newest entry of each list.
            assertTrue(Arrays.asList(table.getDataModel().get(0).values).contains(newest[k]));
        }
    }
}
