/*
 * Checks three CashBaoMenu lists against trades seeded by direct queries. Each test logs in,
 * signs, seeds its records and only then builds the menu. The onlyRow helper opens a list item,
 * waits for exactly one row and hands its cells back for order-free checks.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import static org.junit.Assert.assertTrue;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * CashBaoMenu's 快速取款查询 (12976) lists the quick withdrawals made (12888), 已签电子合同查询 (12302) the
 * e-contracts signed (12384), 现金宝份额查询 (12310) the cash product's units under its named columns (12311).
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class CashBaoRecordsJobTest {

    @Test
    public void listsQuickWithdrawalsAndContracts() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        CashBaoSteps.sign();
        // Records are seeded in order (purchase 1000, quick withdrawal 300, contract signing).
        // Each query must succeed or the lists below have nothing to show.
        assertTrue(TradeTestSupport.query(TradeSession.createQuery("22030").put("6002", "000009").put("1044", "1000")).isSuccess());
        assertTrue(TradeTestSupport.query(TradeSession.createQuery("12888").put("1090", "000009").put("1040", "300")).isSuccess());
        assertTrue(TradeTestSupport.query(TradeSession.createQuery("12384").put("1090", "000009").put("1115", "80000222")).isSuccess());
        CashBaoMenu menu = Robolectric.buildActivity(CashBaoMenu.class).setup().get();
        // The withdrawal row must carry its amount 300 and the state 已到账.
        assertTrue(Arrays.asList(onlyRow(menu, R.string.CashBaoMenu_KSQKCX)).containsAll(Arrays.asList("300", "已到账")));
        assertTrue(Arrays.asList(onlyRow(menu, R.string.CashBaoMenu_YQDZHTCX)).containsAll(Arrays.asList("示例货币A", "已签署")));
    }

    @Test
    public void listsTheUnitsHeld() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        CashBaoSteps.sign();
        assertTrue(TradeTestSupport.query(TradeSession.createQuery("22030").put("6002", "000009").put("1044", "700")).isSuccess());
        CashBaoMenu menu = Robolectric.buildActivity(CashBaoMenu.class).setup().get();
        // The expected units are read from the 12310 query itself (row 0, column 1098) rather than
        // fixed, so the screen must show the server's own string.
        String units = TradeTestSupport.query(TradeSession.createQuery("12310")).getString(0, "1098");
        assertTrue(Arrays.asList(onlyRow(menu, R.string.CashBaoMenu_XJBFECX)).containsAll(Arrays.asList("示例货币A", units, "50000")));
    }

    /**
     * Clicks the named menu item, takes the CashBaoQuirys it starts and waits until the table
     * holds exactly one row. The wait does not end at zero or two rows.
     */
    private static String[] onlyRow(CashBaoMenu menu, int item) throws Exception {
        ScreenSteps.clickRow(menu, R.id.FundMenu_ListView, menu.getString(item));
        final TableLayoutGroup table = (TableLayoutGroup) ScreenSteps.next(menu, CashBaoQuirys.class).findViewById(R.id.entrustable_tableLayout_h);
        ScreenSteps.waitFor("its row", () -> table.getDataModel().size() == 1);
        return table.getDataModel().get(0).data;
    }
}
