/*
 * Subscribes to a structured fund from the fund list's 申购 button. The test notes the fund's price
 * and the shares already held, opens the subscribe page and waits for the usable funds to show. It
 * checks that an empty amount is refused, then confirms an order for 3000 and verifies that the
 * holding grew by the whole shares 3000 buys. Each confirm call waits for a dialog with the given
 * text, so the order of these calls follows the order in which the dialogs appear.
 */
package com.android.dazhihui.ui.delegate.screen.structuredfund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.math.RoundingMode;

import stubs.StandIns;
import stubs.TradeServerState;

/**
 * 分级基金's 申购 (StructuredFundMain -> StructuredFundEntrustTabMain, its 场内申购 page StructuredFundShengouOrRengou):
 * the fund's name (11102) and usable funds (12124 "74"), an empty amount refused, the confirmed order 12896 buys the
 * whole shares the amount pays for at the fund's price.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class StructuredFundSubscribeJobTest {

    @Test
    public void subscribeFromTheFundList() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        TradeServerState.Customer c = ScreenSteps.demo();
        // The price is read from the server state before ordering, so the expected share count
        // below follows whatever price the state holds.
        BigDecimal price = StandIns.trade.getState().stock("160900").price;
        // The current holding is the baseline; the test checks growth rather than an absolute
        // amount.
        long held = ScreenSteps.held("160900");
        StructuredFundTabActivity tab = Robolectric.buildActivity(StructuredFundTabActivity.class,
                ScreenSteps.tradeMenu(R.string.TradeMenu_StructuredFund, StructuredFundTabActivity.class)).setup().get();
        StructuredFundMain list = (StructuredFundMain) tab.getSupportFragmentManager().getFragments().get(0);
        ScreenSteps.tap(list.getView().findViewById(R.id.fund_menu_shengou_structured));
        StructuredFundEntrustTabMain pages = ScreenSteps.next(tab, StructuredFundEntrustTabMain.class);
        ViewGroup page = (ViewGroup) pages.getSupportFragmentManager().getFragments().get(0).getView();
        ScreenSteps.edits(page).get(0).setText("160900");
        // setScale(2) without a rounding mode throws if the available funds have more than two
        // decimals. The text must match the page exactly, for example 可用资金：12345.60.
        String usable = "可用资金：" + c.available().setScale(2).toPlainString();
        // On this page, child 2 holds the fund name and child 3 the usable funds.
        TextView funds = (TextView) page.getChildAt(3);
        ScreenSteps.waitFor("the usable funds", () -> usable.equals(funds.getText().toString()));
        assertEquals("分级母基金", ((TextView) page.getChildAt(2)).getText().toString());
        // The first press has a code but no amount, and must be refused with the prompt checked
        // next.
        ScreenSteps.press(page, "申购");
        ScreenSteps.confirm("请输入基金代码和金额");
        ScreenSteps.edits(page).get(1).setText("3000");
        ScreenSteps.press(page, "申购");
        ScreenSteps.confirm("申购金额：3000");
        ScreenSteps.confirm("合同号：");
        // Only whole shares are bought, so the division rounds down. At a price of 1.200, for
        // example, 3000 / 1.200 = 2500 shares.
        long shares = new BigDecimal("3000").divide(price, 0, RoundingMode.DOWN).longValue();
        assertEquals(held + shares, ScreenSteps.held("160900"));
    }
}
