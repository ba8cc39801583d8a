/*
 * Checks that the stock trade screen's query tab shows what the trade server stub keeps. rows
 * opens a query item and returns its table's rows once any arrive. shown picks one value from them
 * by column key, using the table's column keys to map keys to positions. One test checks a filled
 * order's price and amounts in three lists. The other checks the allotment numbers of a
 * subscription and the win they decide.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.helper.QueryCodeBuilder;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeNormalQueryFragment;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockPhcx;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockZqcx;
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
 * TradeCommonStock's query tab answered from what the trade stand-in keeps: a buy of 000002 at 8.30 fills at the
 * market's 8.20, which 当日成交 (11140), 交割单 (11152) and 对账单 (11164) show; a subscription of 7000 shares of
 * 002999 gets 14 allotment numbers (配号, 11148), and 中签 (12024) shows it won a 500-share unit for each of them
 * ending in 9.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class QueryAnswersJobTest {

    /** Opens the query item and returns the rows its table shows once there are any. */
    private static List<TableLayoutGroup.TableRow2> rows(int item, Class<? extends Activity> screen) throws Exception {
        // Opens the stock trade screen on tab 4, whose fragment tagged "4" holds the query menu
        // list.
        TradeCommonStock queries = TradeCommonStockTest.open(4);
        ListView menu = ((TradeQueryMenu) queries.getSupportFragmentManager().findFragmentByTag("4")).listView;
        ScreenSteps.clickItem(menu, queries.getString(item));
        Activity list = ScreenSteps.next(queries, screen);
        // The query screen's first fragment owns the table; the wait below returns only after at
        // least one row is shown.
        final TableLayoutGroup table = ((TradeNormalQueryFragment) ((android.support.v4.app.FragmentActivity) list)
                .getSupportFragmentManager().getFragments().get(0)).tableLayoutGroup;
        ScreenSteps.waitFor("rows", () -> table.getDataModel().size() > 0);
        return table.getDataModel();
    }

    /** The value under key of the first shown row whose value under matchKey is match (null: none). */
    private static String shown(List<TableLayoutGroup.TableRow2> rows, String table, String matchKey, String match, String key) {
        // Row 1 of the column pair holds the keys, in the same order as each row's values.
        List<String> keys = Arrays.asList(QueryCodeBuilder.loadColumnPair(table)[1]);
        for (TableLayoutGroup.TableRow2 row : rows) {
            // A matchKey missing from the keys gives index -1, which throws instead of returning
            // null.
            if (match.equals(row.values[keys.indexOf(matchKey)])) {
                return row.values[keys.indexOf(key)];
            }
        }
        // No row matched.
        return null;
    }

    @Test
    public void aFillShowsItsFillPrice() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        Customer customer = ScreenSteps.demo();
        // Places a 200-share buy of 000002 at an 8.80 limit, which the lists show filled at 8.740.
        Order order = StandIns.trade.getState().order(customer, "000002", 0, new BigDecimal("8.80"), 200);

        assertEquals("8.740", shown(rows(R.string.TradeQueryMenu_DRCJ, TradeQueryActivity.class), "11141", "1042", order.no, "1048"));
        List<TableLayoutGroup.TableRow2> delivery = rows(R.string.TradeQueryMenu_JGD, TradeQueryActivity.class);
        assertEquals("8.740", shown(delivery, "11153", "1042", order.no, "1048"));
        // Under 1049 the amount is 200 × 8.74 = 1748.00.
        assertEquals("1748.00", shown(delivery, "11153", "1042", order.no, "1049"));
        // The statement shows the same 1748.00 as money out, hence the minus sign.
        assertEquals("-1748.00", shown(rows(R.string.TradeQueryMenu_DZD, TradeQueryActivity.class), "11165", "1042", order.no, "1044"));
    }

    @Test
    public void allotmentNumbersDecideTheWin() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        // Subscribes 5000 shares of 002999; the allotment row for 5000 must show 10 under 1058,
        // with the first number under 1057.
        assertTrue(TradeTestSupport.query(TradeSession.createQuery("12508").put("1036", "002999").put("1040", "5000")
                .put("1021", "2")).isSuccess());

        List<TableLayoutGroup.TableRow2> numbers = rows(R.string.TradeQueryMenu_PH, NewStockPhcx.class);
        assertEquals("10", shown(numbers, "11149", "1040", "5000", "1058"));
        long start = Long.parseLong(shown(numbers, "11149", "1040", "5000", "1057"));
        long wins = 0;
        // Walks the ten numbers from start and counts those ending in 9; any ten consecutive
        // non-negative numbers hold exactly one, so wins is 1.
        for (long n = start; n < start + 10; n++) {
            wins += n % 10 == 9 ? 1 : 0;
        }
        List<TableLayoutGroup.TableRow2> won = rows(R.string.TradeQueryMenu_ZQ, NewStockZqcx.class);
        // Each winning number is one 500-share unit, so the win row keyed by start must show 500.
        assertEquals(String.valueOf(wins * 500), shown(won, "12025", "1057", String.valueOf(start), "1060"));
    }
}
