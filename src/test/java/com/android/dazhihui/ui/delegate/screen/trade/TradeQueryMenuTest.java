/*
 * Covers TradeQueryMenu, the query tab of TradeCommonStock, which @Before opens with type 4 after
 * a demo login. The history test dates three orders directly in the server state, at 3, 4 and 20
 * days back. It then checks which of them 历史委托 and 历史成交 list under the date bar's default range,
 * and that moving the start date a month back brings in the oldest order. The shareholder test
 * compares the 股东资料 list with the customer's shareholder accounts.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.model.TradeSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import stubs.StandIns;
import stubs.TradeServerState;
import stubs.TradeServerState.Customer;
import stubs.TradeServerState.Order;

/**
 * TradeQueryMenu (TradeCommonStock's query tab): 历史委托 (11136) and 历史成交 (11142) list the
 * stand-in's orders inside the date range of the list's date bar; 股东资料 lists the shareholder accounts.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class TradeQueryMenuTest {
    private Customer customer;
    private TradeCommonStock screen;
    private TradeQueryMenu menu;

    @Before
    public void openQueryTab() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        customer = StandIns.trade.getState().login(TradeServerState.DEMO_ACCOUNT, TradeServerState.DEMO_PASSWORD);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 4);
        screen = Robolectric.buildActivity(TradeCommonStock.class,
                new Intent(RuntimeEnvironment.getApplication(), TradeCommonStock.class).putExtras(bundle)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        menu = (TradeQueryMenu) screen.getSupportFragmentManager().findFragmentByTag("4");
    }

    /**
     * Finds the menu row whose adapter item equals the label and taps it; the row's position is
     * not assumed.
     */
    private void click(int item) {
        ListView list = menu.listView;
        int pos = 0;
        while (!screen.getString(item).equals(list.getAdapter().getItem(pos))) {
            pos++;
        }
        ScreenSteps.tap(ScreenSteps.row(list, pos));
    }

    /** An order of the customer placed the given number of days ago. */
    private Order placedDaysAgo(int days, String price) {
        Order o = StandIns.trade.getState().order(customer, "000002", 0, new BigDecimal(price), 100);
        // Dates are yyyyMMdd strings, as the parsing below expects, so the order appears as placed
        // that many days back.
        o.date = TradeSession.getDate(-days);
        return o;
    }

    /** The order numbers (1042) of the rows the list shows. */
    private static List<String> orderNos(TradeQueryFragment list) {
        List<String> nos = new ArrayList<String>();
        for (int i = 0; i < list.tableLayoutGroup.getDataModel().size(); i++) {
            nos.add(list.getRowData(i).get("1042"));
        }
        return nos;
    }

    @Test
    public void historyListsTheOrdersAndTradesInTheDateRange() throws Exception {
        // 3 and 4 days back must fall inside the default range and 20 days back outside it.
        Order filled = placedDaysAgo(3, "8.74");
        Order waiting = placedDaysAgo(4, "7.00");
        Order older = placedDaysAgo(20, "8.74");

        click(R.string.TradeQueryMenu_LSWT);
        TradeQueryActivity orders = ScreenSteps.next(screen, TradeQueryActivity.class);
        final TradeQueryFragment table = (TradeQueryFragment) orders.getSupportFragmentManager().getFragments().get(0);
        ScreenSteps.waitFor("orders", () -> orderNos(table).contains(waiting.no));
        assertTrue(orderNos(table).contains(filled.no));
        assertFalse(orderNos(table).contains(older.no));

        // the date bar: the start date picked a month back, then 查询
        ViewGroup bar = (ViewGroup) ((ViewGroup) orders.findViewById(R.id.flTop)).getChildAt(0);
        // Child 0 of the date bar is the start date; tapping it opens a DatePickerDialog.
        ScreenSteps.tap(bar.getChildAt(0));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        String start = TradeSession.getDate(-30);
        // Month is reduced by one because DatePickerDialog counts months from 0; e.g. "…03…" sets
        // month 2.
        picker.updateDate(Integer.parseInt(start.substring(0, 4)), Integer.parseInt(start.substring(4, 6)) - 1,
                Integer.parseInt(start.substring(6)));
        ScreenSteps.tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(start, ((TextView) bar.getChildAt(0)).getText().toString());
        // Child 3 is the query button, which reloads the list with the new range.
        ScreenSteps.tap(bar.getChildAt(3));
        ScreenSteps.waitFor("orders", () -> orderNos(table).contains(older.no));

        // A new TradeQueryActivity starts with the default range again, so the 20-day-old order
        // stays out even though it was also placed at 8.74.
        click(R.string.TradeQueryMenu_LSCJ);
        TradeQueryActivity trades = ScreenSteps.next(screen, TradeQueryActivity.class);
        final TradeQueryFragment dealt = (TradeQueryFragment) trades.getSupportFragmentManager().getFragments().get(0);
        ScreenSteps.waitFor("orders", () -> orderNos(dealt).contains(filled.no));
        // The 7.00 order is expected to be unfilled, so it is absent from the trades.
        assertFalse(orderNos(dealt).contains(waiting.no));
        assertFalse(orderNos(dealt).contains(older.no));
    }

    @Test
    public void shareholderInfoListsTheAccounts() throws Exception {
        click(R.string.TradeQueryMenu_GDZL);
        ShareholderInfo info = ScreenSteps.next(screen, ShareholderInfo.class);
        ListView list = (ListView) info.findViewById(R.id.TradeMenu_ListView);
        assertEquals(customer.shareholders.size(), list.getAdapter().getCount());
        for (int i = 0; i < customer.shareholders.size(); i++) {
            String[] holder = customer.shareholders.get(i);
            // Each entry is the market name for holder[0], a space, then holder[1], in the
            // customer's order.
            assertEquals(TradeSession.getMarketName(holder[0]) + " " + holder[1], list.getAdapter().getItem(i));
        }
    }
}
