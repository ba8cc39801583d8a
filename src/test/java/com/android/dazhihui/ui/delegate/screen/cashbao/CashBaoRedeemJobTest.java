/*
 * Walks a redemption from submit to withdrawal. A direct purchase of 3000 gives the signed product
 * units to redeem. The form then refuses an empty amount, and 1200 is submitted and checked in the
 * frozen list. That order is withdrawn from the cancel list, after which the frozen list and the
 * order list are checked again. The two helpers reopen a list from the same menu and wait for a
 * set row count, so each check reads the server state after the step before it.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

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
 * 现金宝赎回 (CashBaoHandler 12492 on the signed product of 12300): an empty amount is refused by the form; the
 * units redeemed are held back (现金宝冻结查询, 12298) until 现金宝赎回撤单 (12520) withdraws the order (12008),
 * which 现金宝委托查询 (12454) then shows 已撤.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class CashBaoRedeemJobTest {

    @Test
    public void redemptionHoldsUnitsBackUntilWithdrawn() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        CashBaoSteps.sign();
        // Seeds 3000 units by a direct purchase so the redeem form has something available.
        assertTrue(TradeTestSupport.query(TradeSession.createQuery("22030").put("6002", "000009").put("6003", "80000222")
                .put("1044", "3000")).isSuccess());
        CashBaoMenu menu = Robolectric.buildActivity(CashBaoMenu.class).setup().get();
        ScreenSteps.clickRow(menu, R.id.FundMenu_ListView, menu.getString(R.string.CashBaoMenu_XJBSH));
        final CashBaoHandler form = ScreenSteps.next(menu, CashBaoHandler.class);
        // The form shows the available units with two decimals, here 3000.00.
        ScreenSteps.waitFor("the units", () -> "3000.00".equals(((EditText) form.findViewById(R.id.CanEdit)).getText().toString()));
        ScreenSteps.tap(form.findViewById(R.id.Button01));
        // Dismisses the refusal of the empty amount before a real one is typed.
        ScreenSteps.confirm();
        ((EditText) form.findViewById(R.id.AmountEdit)).setText("1200");
        ScreenSteps.tap(form.findViewById(R.id.Button01));
        ScreenSteps.confirm();
        // The prompt is passed as the failure message so a wrong text shows what appeared.
        assertTrue(ScreenSteps.promptText(), ScreenSteps.promptText().startsWith("现金宝赎回已提交"));
        // After the submit, 1200 of the 3000 units show as frozen.
        assertEquals("1200.00", heldBack(menu));

        ScreenSteps.clickRow(menu, R.id.FundMenu_ListView, menu.getString(R.string.CashBaoMenu_XJBSHCD));
        CashBaoQuirys cancel = ScreenSteps.next(menu, CashBaoQuirys.class);
        // Exactly one pending order is expected: the 1200 redemption.
        TableLayoutGroup pending = table(cancel, 1);
        ScreenSteps.tapRow(pending, 0);
        ScreenSteps.confirm();
        assertEquals("撤单成功，1200份已解冻", ScreenSteps.promptText());
        // After the withdrawal nothing stays frozen, so the cell reads 0.00.
        assertEquals("0.00", heldBack(menu));
        ScreenSteps.clickRow(menu, R.id.FundMenu_ListView, menu.getString(R.string.CashBaoMenu_XJBWTCX));
        // Waits for two orders; row 0 must be the withdrawn redemption.
        TableLayoutGroup orders = table(ScreenSteps.next(menu, CashBaoQuirys.class), 2);
        assertTrue(Arrays.asList(orders.getDataModel().get(0).data).containsAll(Arrays.asList("赎回", "1200", "已撤")));
    }

    /** What 现金宝冻结查询 shows held back (its third column, 冻结份额). */
    private static String heldBack(CashBaoMenu menu) throws Exception {
        // Opens the list anew on each call, so it reflects the latest server state.
        ScreenSteps.clickRow(menu, R.id.FundMenu_ListView, menu.getString(R.string.CashBaoMenu_XJBDJCX));
        TableLayoutGroup table = table(ScreenSteps.next(menu, CashBaoQuirys.class), 1);
        return table.getDataModel().get(0).data[2];
    }

    /**
     * Finds the list's table and waits until it holds exactly the given number of rows.
     */
    private static TableLayoutGroup table(CashBaoQuirys list, int rows) throws Exception {
        final TableLayoutGroup table = (TableLayoutGroup) list.findViewById(R.id.entrustable_tableLayout_h);
        ScreenSteps.waitFor(rows + " rows", () -> table.getDataModel().size() == rows);
        return table;
    }
}
