package com.android.dazhihui.ui.delegate.screen.ggt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.helper.QueryCodeBuilder;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeNormalQueryFragment;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import stubs.QuoteHttpServerMarket;

/**
 * 深港通's menu (GgtTradeMenu, sh_sz_type 1): an order of 00005 at 63.000 through it is dealt at the quote's 62.950, which
 * 当日成交 (12660) and 交割单 (12676) show, 交割单 without the deal through 沪港通; 深港通标的证券 (12778) lists the HK
 * shares of the quotes.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class GgtQueryJobTest {

    /** The item of the 深港通 menu opened; the values of each row it shows (once there are any) by field. */
    private static List<List<String>> rows(int item, String table, String... keys) throws Exception {
        // Every call builds a new 深港通 menu, so the lists are read after all the orders are in
        // place.
        GgtTradeMenu menu = Robolectric.buildActivity(GgtTradeMenu.class,
                ScreenSteps.tradeMenu(R.string.TradeMenu_SgtTrade, GgtTradeMenu.class)).setup().get();
        ScreenSteps.clickItem((ListView) menu.findViewById(R.id.TradeMenu_ListView), menu.getString(item));
        FragmentActivity list = ScreenSteps.next(menu, GgtQuiryActivity.class);
        // The query list is the first fragment's table.
        TableLayoutGroup shown = ((TradeNormalQueryFragment) list.getSupportFragmentManager().getFragments().get(0)).tableLayoutGroup;
        ScreenSteps.waitFor("rows", () -> shown.getDataModel().size() > 0);
        // The second array of the column pair holds the field keys in column order; a key missing
        // from it gives index -1, and the lookup below then throws.
        List<String> columns = Arrays.asList(QueryCodeBuilder.loadColumnPair(table)[1]);
        List<List<String>> rows = new ArrayList<List<String>>();
        for (TableLayoutGroup.TableRow2 row : shown.getDataModel()) {
            List<String> values = new ArrayList<String>();
            for (String key : keys) {
                values.add(row.values[columns.indexOf(key)]);
            }
            rows.add(values);
        }
        return rows;
    }

    @Test
    public void dealsAndEligibleSharesOfTheMarket() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        assertTrue(TradeTestSupport.query(TradeSession.createQuery("12380").put("1026", "1").put("1800", "P001")).isSuccess());
        // Market 21 is 深港通 and market 17 is 沪港通; the same order of 00005 is placed on each.
        for (String market : new String[]{"21", "17"}) {
            assertTrue(TradeTestSupport.query(TradeSession.createQuery("12650").put("1036", "00005").put("1026", "0")
                    .put("1041", "63.000").put("1040", "100").put("1021", market).put("2315", "3")).isSuccess());
        }
        // The 21 order was placed first, so it is second from the end.
        String no = ScreenSteps.demo().orders.get(ScreenSteps.demo().orders.size() - 2).no;

        // The order asked 63.000 but was dealt at the quote's 62.950.
        assertTrue(rows(R.string.SH_AND_HK_DEAL_TODAY, "12661", "1042", "1041", "1048").contains(Arrays.asList(no, "63.000", "62.950")));
        List<List<String>> delivery = rows(R.string.SH_AND_HK_DELIVERY_ORDER, "12677", "1042", "1048", "1021");
        assertTrue(delivery.contains(Arrays.asList(no, "62.950", "21")));
        // Every row being market 21 shows that the 沪港通 deal placed above is left out.
        for (List<String> deal : delivery) {
            assertEquals("21", deal.get(2));
        }

        List<List<String>> eligible = rows(R.string.SZ_AND_HK_SUBJECT_MATTER, "12779", "1036", "1021");
        List<List<String>> hk = new ArrayList<List<String>>();
        // Expects one row per quote of type 11, with a 5-character code on market 21. assertEquals
        // also checks order, so the screen must list them in the order the quotes map is iterated.
        for (QuoteHttpServerMarket.Stock q : QuoteHttpServerMarket.stocks().values()) {
            if (q.type == 11) {
                hk.add(Arrays.asList(q.code.substring(0, 5), "21"));
            }
        }
        assertEquals(hk, eligible);
    }
}
