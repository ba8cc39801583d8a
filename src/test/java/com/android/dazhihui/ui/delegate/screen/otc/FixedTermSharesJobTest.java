/*
 * Checks that the 定期理财产品份额 page lists only 理财 product units. Two purchases are placed directly
 * through the query API, one a 理财 product and one an ordinary fund. The page is then opened from
 * the fund menu as a user would, and the test waits for its table. The table must hold exactly one
 * row, carrying the 理财 product's name and the 1500 units.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.delegate.screen.fund.FundFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.fund.FundMenu;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * 开放式基金 → 更多 → 定期理财产品份额 (FundMenu → FundFragmentActivity, 12374): the units of the 理财 products
 * bought (12694) at their net value; the funds held beside them are not listed.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class FixedTermSharesJobTest {

    @Test
    public void listsTheFinancialProductUnits() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        // Buys 1500 of S00002 and 700 of 000009; only the first counts, so one row is expected and
        // the 700 must not appear.
        for (String[] buy : new String[][]{{"S00002", "1500"}, {"000009", "700"}}) {
            assertTrue(TradeTestSupport.query(TradeSession.createQuery("12694").put("6002", buy[0]).put("1040", buy[1])
                    .put("1026", "1").put("2315", "2")).isSuccess());
        }
        FundMenu menu = Robolectric.buildActivity(FundMenu.class).setup().get();
        ScreenSteps.clickItem((ListView) menu.findViewById(R.id.FundMenu_ListView), menu.getString(R.string.HZ_DQLCCPFE));
        // The menu tap only records an Intent; ScreenSteps.next builds the FundFragmentActivity
        // from it so its table can be read.
        final TableLayoutGroup table = (TableLayoutGroup) ScreenSteps.next(menu, FundFragmentActivity.class).findViewById(R.id.tableLayout);
        // The rows come from the 12374 reply after setup, so the size is polled; a second row
        // would mean the held fund leaked in.
        ScreenSteps.waitFor("the units", () -> table.getDataModel().size() == 1);
        // containsAll checks the name and the 1500.00 units anywhere in the row, so the test does
        // not depend on the column order.
        assertTrue(Arrays.asList(table.getDataModel().get(0).values).containsAll(Arrays.asList("增利理财2号", "1500.00")));
    }
}
