/*
 * Checks that the column configuration the login fetches decides both the headers and the value
 * order of two tables. One buy order is created directly in the server state, the query tab's 当日委托
 * item is tapped, and each value of the order's row is located through
 * QueryCodeBuilder.loadColumnPair("11135"), whose two parallel arrays pair each header with its
 * field key by index. The holdings tab is then checked the same way against table 11147, where
 * every row drops one configured column.
 */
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
 * The column configuration the login asks (12004, QueryCodeBuilder's groups in 1325): 当日委托 (11134, table
 * 11135) and 持仓 (11146, table 11147) of TradeCommonStock show the configured headers over the order's and
 * the holding's values.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class QueryColumnsJobTest {

    /**
     * One test covers both tables, so the customer's state from the order step is still in place
     * when the holdings are listed.
     */
    @Test
    public void todaysOrdersAndHoldingsShowNamedColumns() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        Customer customer = ScreenSteps.demo();
        // Direction 0 is the buy side, which is why the 1027 column must read 买入; 300 shares at
        // 7.00.
        Order order = StandIns.trade.getState().order(customer, "000002", 0, new BigDecimal("7.00"), 300);

        // Type 4 opens the query tab; its menu fragment is registered under the tag "4".
        TradeCommonStock queries = TradeCommonStockTest.open(4);
        ListView menu = ((TradeQueryMenu) queries.getSupportFragmentManager().findFragmentByTag("4")).listView;
        ScreenSteps.clickItem(menu, queries.getString(R.string.TradeQueryMenu_DRWT));
        TradeQueryActivity orders = ScreenSteps.next(queries, TradeQueryActivity.class);
        final TableLayoutGroup table = ((TradeQueryFragment) orders.getSupportFragmentManager().getFragments().get(0)).tableLayoutGroup;
        // The table fills asynchronously after the query is answered, so it is polled; exactly one
        // row means the order just created must be the day's only order.
        ScreenSteps.waitFor("the order", () -> table.getDataModel().size() == 1);
        // Index i of columns[0] is the header over value i of every row, and index i of columns[1]
        // is that value's field key, e.g. the index of "1042" in the keys gives both the 委托编号
        // header and the order number in the row.
        String[][] columns = QueryCodeBuilder.loadColumnPair("11135");
        List<String> headers = Arrays.asList(columns[0]);
        List<String> keys = Arrays.asList(columns[1]);
        String[] row = table.getDataModel().get(0).values;
        // The row holds one value per configured key, so the indexOf lookups below point at real
        // cells.
        assertEquals(keys.size(), row.length);
        assertEquals("证券名称", headers.get(0));
        // The name must match the server's name for 000002 character for character, including its
        // spacing and full-width letter.
        assertEquals("万 科Ａ", row[keys.indexOf("1037")]);
        assertEquals("委托编号", headers.get(keys.indexOf("1042")));
        assertEquals(order.no, row[keys.indexOf("1042")]);
        assertEquals("委托数量", headers.get(keys.indexOf("1040")));
        assertEquals("300", row[keys.indexOf("1040")]);
        assertEquals("买入", row[keys.indexOf("1027")]);

        // Type 3 opens the holdings tab on a fresh screen; that fragment is tagged "3".
        TradeCommonStock holdings = TradeCommonStockTest.open(3);
        CapitalHoldActivity hold = (CapitalHoldActivity) holdings.getSupportFragmentManager().findFragmentByTag("3");
        final TableLayoutGroup held = (TableLayoutGroup) hold.getView().findViewById(R.id.ll_old_table);
        // Polled until there is one row per entry of the customer's holdings map.
        ScreenSteps.waitFor("the holdings", () -> held.getDataModel().size() == customer.holdings.size());
        columns = QueryCodeBuilder.loadColumnPair("11147");
        // The 11147 header for key 1061 must be 股票余额.
        assertEquals("股票余额", columns[0][Arrays.asList(columns[1]).indexOf("1061")]);
        // Each row's data is compared with the 11147 keys; the test expects one value fewer than
        // there are keys.
        for (TableLayoutGroup.TableRow2 shown : held.getDataModel()) {
            // the name first, then the configured columns without code and name (CapitalHoldActivity.reorderColumns)
            assertEquals(columns[1].length - 1, shown.data.length);
            // data[0] is the stock name looked up in the server state by the row's code.
            assertEquals(StandIns.trade.getState().stock(shown.code).name, shown.data[0]);
            // (a 港股通 holding is kept per market it was bought through, so held under another key than its code)
            assertTrue(customer.holdings.values().stream().anyMatch(h -> h.code.equals(shown.code) && shown.data[5].equals(String.valueOf(h.quantity))));
        }
    }
}
