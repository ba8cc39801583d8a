package com.android.dazhihui.ui.delegate.screen.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.helper.QueryCodeBuilder;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import stubs.StandIns;
import stubs.TradeServerState.Customer;
import stubs.TradeServerState.Order;

/**
 * A buy of 000002 at 8.30 fills at the market's 8.20: 当日成交 (11140) shows 8.200 as its 成交价格, 交割单
 * (11152) lists the fill at 8.200 with its amount, and 对账单 (11164) names the fill beside its cash flow.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class DeliveryNoteJobTest {

    /** The row of the order shown by the query item of TradeCommonStock's query tab, as column key -> value. */
    private static String shown(int item, String table, Order order, String key) throws Exception {
        TradeCommonStock queries = TradeCommonStockTest.open(4);
        ListView menu = ((TradeQueryMenu) queries.getSupportFragmentManager().findFragmentByTag("4")).listView;
        ScreenSteps.clickItem(menu, queries.getString(item));
        TradeQueryActivity list = ScreenSteps.next(queries, TradeQueryActivity.class);
        final TableLayoutGroup rows = ((TradeQueryFragment) list.getSupportFragmentManager().getFragments().get(0)).tableLayoutGroup;
        ScreenSteps.waitFor("rows", () -> rows.getDataModel().size() > 0);
        List<String> keys = Arrays.asList(QueryCodeBuilder.loadColumnPair(table)[1]);
        for (TableLayoutGroup.TableRow2 row : rows.getDataModel()) {
            if (order.no.equals(row.values[keys.indexOf("1042")])) {
                return row.values[keys.indexOf(key)];
            }
        }
        throw new AssertionError("order " + order.no + " not listed");
    }

    @Test
    public void aFillShowsItsFillPrice() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        Customer customer = ScreenSteps.demo();
        Order order = StandIns.trade.getState().order(customer, "000002", 0, new BigDecimal("8.30"), 200);

        assertEquals("8.200", shown(R.string.TradeQueryMenu_DRCJ, "11141", order, "1048"));
        assertEquals("8.200", shown(R.string.TradeQueryMenu_JGD, "11153", order, "1048"));
        assertEquals("1640.00", shown(R.string.TradeQueryMenu_JGD, "11153", order, "1049"));
        assertEquals("-1640.00", shown(R.string.TradeQueryMenu_DZD, "11165", order, "1044"));
    }
}
