package com.android.dazhihui.ui.delegate.screen.ggt;

import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import stubs.TradeServerState;

/**
 * 港股通 (TradeMenuGpNew item -> GgtTradeMenu, sh_sz_type 0): with the authority signed (12380), the menu's
 * 买入 opens GgtEntrust; the filled order of an HK share (09988 below its 77.05) goes out as 12650 on the
 * HK-connect channel and waits at the stand-in. An A share is refused, and a holding sells only through the market
 * that bought it; the watchlist's price (TradeSession.openTradeOrder's "sprice") fills 委托价格.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class GgtEntrustTest {

    @Test
    public void buyFromTheMenu() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        // Signs the authority directly on the server instead of through its screen.
        assertTrue(TradeTestSupport.query(TradeSession.createQuery("12380").put("1026", "1").put("1800", "P001")).isSuccess());
        Intent item = ScreenSteps.tradeMenu(R.string.TradeMenu_GgtTrade, GgtTradeMenu.class);
        GgtTradeMenu menu = Robolectric.buildActivity(GgtTradeMenu.class, item).setup().get();
        ListView list = (ListView) menu.findViewById(R.id.TradeMenu_ListView);
        // Menu labels carry a number prefix, so the first item reads "1." followed by the buy
        // label.
        String buy = "1." + menu.getString(R.string.SH_AND_HK_ENTRUST_BUY);
        assertEquals(buy, list.getAdapter().getItem(0));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        final GgtEntrust entrust = ScreenSteps.next(menu, GgtEntrust.class);
        ArrayList<View> fields = new ArrayList<View>();
        entrust.getWindow().getDecorView().findViewsWithText(fields, "确定", View.FIND_VIEWS_WITH_TEXT);
        Button ok = (Button) fields.get(0);
        // The button's parent holds the form, where children 1, 3 and 5 are the code, price and
        // quantity edits.
        ViewGroup form = (ViewGroup) ok.getParent();
        ((EditText) form.getChildAt(1)).setText("09988");
        ((EditText) form.getChildAt(3)).setText("70.00");
        ((EditText) form.getChildAt(5)).setText("100");
        ScreenSteps.tap(ok);
        waitFor("answer", () -> ScreenSteps.dialog(entrust) != null);
        // The last order booked for the demo customer is the one just sent.
        TradeServerState.Order order = ScreenSteps.demo().orders.get(ScreenSteps.demo().orders.size() - 1);
        assertEquals("委托成功，委托编号：" + order.no, ScreenSteps.dialogText(ScreenSteps.dialog(entrust)));
        assertEquals("09988", order.code);
        // Direction 0 is a buy.
        assertEquals(0, order.direction);
        assertEquals(100, order.quantity);
        assertEquals(0, order.status);
    }

    /** The 深港通 menu's 买入 (type 0) or 卖出 (1) form with code, price and quantity sent; the answer's text. */
    private static String order(int type, String code, String price, String qty) throws Exception {
        GgtTradeMenu menu = Robolectric.buildActivity(GgtTradeMenu.class,
                ScreenSteps.tradeMenu(R.string.TradeMenu_SgtTrade, GgtTradeMenu.class)).setup().get();
        ListView list = (ListView) menu.findViewById(R.id.TradeMenu_ListView);
        // The list position matches the type: position 0 is 买入 and position 1 is 卖出.
        list.performItemClick(list.getAdapter().getView(type, null, list), type, type);
        final GgtEntrust entrust = ScreenSteps.next(menu, GgtEntrust.class);
        // The edits come in screen order: code, price, quantity.
        List<EditText> fields = ScreenSteps.edits(entrust.getWindow().getDecorView());
        fields.get(0).setText(code);
        fields.get(1).setText(price);
        fields.get(2).setText(qty);
        ScreenSteps.press(entrust.getWindow().getDecorView(), "确定");
        waitFor("answer", () -> ScreenSteps.dialog(entrust) != null);
        return ScreenSteps.dialogText(ScreenSteps.dialog(entrust));
    }

    @Test
    public void refusesAnAShareAndASaleThroughTheOtherMarket() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        assertTrue(TradeTestSupport.query(TradeSession.createQuery("12380").put("1026", "1").put("1800", "P001")).isSuccess());
        // 09988 held through 沪港通
        assertTrue(TradeTestSupport.query(TradeSession.createQuery("12650").put("1036", "09988").put("1026", "0")
                .put("1041", "78.000").put("1040", "100").put("1021", "17").put("2315", "3")).isSuccess());
        // Counted before the two attempts, so the check at the end proves that neither attempt
        // booked an order.
        int placed = ScreenSteps.demo().orders.size();
        // 000001 is an A share, so it is refused before any order is booked.
        assertEquals("非港股通标的证券，不能委托", order(0, "000001", "11.00", "100"));
        // The 09988 held through 沪港通 (market 17) cannot be sold through 深港通, so the form reports
        // too few sellable shares.
        assertEquals("可卖数量不足", order(1, "09988", "77.000", "100"));
        assertEquals(placed, ScreenSteps.demo().orders.size());
    }

    /** 港股通's queries list the market asked alone, a holding's 1061 held and 1060 free, 当日成交 the filled orders. */
    @Test
    public void queriesListTheMarketAsked() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        assertTrue(TradeTestSupport.query(TradeSession.createQuery("12380").put("1026", "1").put("1800", "P001")).isSuccess());
        // Each row holds a direction, a price and a quantity for 03690 on market 17: a buy of 200
        // at 125.00 and a sale of 100 at 130.00.
        for (String[] o : new String[][]{{"0", "125.00", "200"}, {"1", "130.00", "100"}}) {
            assertTrue(TradeTestSupport.query(TradeSession.createQuery("12650").put("1036", "03690").put("1026", o[0])
                    .put("1041", o[1]).put("1040", o[2]).put("1021", "17").put("2315", "3")).isSuccess());
        }
        // (other tests of the run trade other HK shares on both markets)
        assertEquals("[200 100]", of(TradeTestSupport.query(TradeSession.createQuery("12654").put("1021", "17").put("2315", "3")), "1061", "1060"));
        // The 12660 query with 6738 0 lists only the buy among 03690's rows.
        assertEquals("[买入]", of(TradeTestSupport.query(TradeSession.createQuery("12660").put("6738", 0).put("2315", "3")), "1027"));
        // The 12658 query with 6738 1 lists none of 03690's rows.
        assertEquals("[]", of(TradeTestSupport.query(TradeSession.createQuery("12658").put("6738", 1).put("2315", "3")), "1027"));
    }

    /** The fields of the answer's rows of 03690. */
    private static String of(QueryResult rows, String... keys) {
        // Rows of other codes are skipped, so checks written as "[...]" stay the same whatever
        // else the run has traded.
        List<String> found = new ArrayList<String>();
        for (int i = 0; i < rows.getRowCount(); i++) {
            if ("03690".equals(rows.getString(i, "1036"))) {
                StringBuilder row = new StringBuilder();
                for (String key : keys) {
                    // Joins the asked fields with single spaces, for example "200 100" for the
                    // keys 1061 and 1060.
                    row.append(row.length() == 0 ? "" : " ").append(rows.getString(i, key));
                }
                found.add(row.toString());
            }
        }
        // List.toString puts the rows inside brackets: one row gives "[200 100]", and no rows give
        // "[]".
        return found.toString();
    }
}
