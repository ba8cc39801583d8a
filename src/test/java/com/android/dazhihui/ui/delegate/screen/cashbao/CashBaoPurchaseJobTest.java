/*
 * Drives the cash product purchase screen end to end under Robolectric against the scripted trade
 * server. After demo login and a direct signing, it opens the purchase item from CashBaoMenu and
 * waits for the form to load its product. It then tries an empty submit, submits 2500 and checks
 * the prompt, the fall in the demo balance and the history list. The demo account from
 * ScreenSteps.demo() is read before and after the purchase, so the balance check is a difference
 * rather than a fixed figure.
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

import java.math.BigDecimal;
import java.util.Arrays;

/**
 * 现金宝申购 (CashBaoHandler 22030 on the product of 12294, after the appropriateness check 22012): an empty amount
 * is refused by the form; the amount leaves the funds for as many units, and 历史成交查询 (12456) lists the deal.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class CashBaoPurchaseJobTest {

    @Test
    public void purchaseTurnsFundsIntoUnits() throws Exception {
        // Login must succeed before CashBaoSteps.sign, whose query runs in that session.
        assertTrue(TradeTestSupport.loginDemo());
        CashBaoSteps.sign();
        // Balance is captured before any order so the later check is relative: a start of 100000
        // must end at 97500.
        BigDecimal before = ScreenSteps.demo().balance;
        CashBaoMenu menu = Robolectric.buildActivity(CashBaoMenu.class).setup().get();
        ScreenSteps.clickRow(menu, R.id.FundMenu_ListView, menu.getString(R.string.CashBaoMenu_XJBSG));
        final CashBaoHandler form = ScreenSteps.next(menu, CashBaoHandler.class);
        // The form fills the product code after its load finishes, so the taps below wait until
        // 000009 is shown.
        ScreenSteps.waitFor("the product", () -> "000009".equals(((EditText) form.findViewById(R.id.StockCodeEdit)).getText().toString()));
        ScreenSteps.tap(form.findViewById(R.id.Button01));
        ScreenSteps.confirm();
        // The empty submit's refusal is dismissed above; no rows in 12454 prove nothing was
        // placed.
        assertEquals(0, TradeTestSupport.query(TradeSession.createQuery("12454")).getRowCount());
        ((EditText) form.findViewById(R.id.AmountEdit)).setText("2500");
        ScreenSteps.tap(form.findViewById(R.id.Button01));
        ScreenSteps.confirm();
        // Two dialogs follow the submit in order: the order confirmation, then the one whose text
        // contains 相匹配.
        ScreenSteps.confirm("相匹配");
        assertEquals("现金宝申购成功，2500元已转入示例货币A", ScreenSteps.promptText());
        // compareTo is used because BigDecimal.equals also compares scale, so 97500 and 97500.00
        // would not be equal.
        assertEquals(0, before.subtract(new BigDecimal("2500")).compareTo(ScreenSteps.demo().balance));

        ScreenSteps.clickRow(menu, R.id.FundMenu_ListView, menu.getString(R.string.CashBaoMenu_LSCJCX));
        final TableLayoutGroup deals = (TableLayoutGroup) ScreenSteps.next(menu, CashBaoQuirys.class).findViewById(R.id.entrustable_tableLayout_h);
        ScreenSteps.waitFor("the deal", () -> deals.getDataModel().size() == 1);
        // containsAll ignores column order, so only the cell values matter.
        assertTrue(Arrays.asList(deals.getDataModel().get(0).data).containsAll(Arrays.asList("申购", "2500", "2500.00")));
    }
}
