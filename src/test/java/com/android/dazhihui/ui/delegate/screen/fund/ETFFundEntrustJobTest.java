/*
 * Drives two ETF orders through the ETF menu and ETFFundEntrust, checking both the holding of
 * 510050 and the customer balance. The cash subscription first shows the empty-amount prompt, then
 * buys 1000 units and expects the balance to fall by 1000 times the fund's price. The redemption
 * first adds 500 units, expects the form's limit field to show the units held, then redeems 300
 * and expects the balance to rise by 300 times the price. The open helper types the fund code and
 * waits until the usable-funds field matches the customer's available funds.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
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

import stubs.StandIns;
import stubs.TradeServerState;

/**
 * ETF基金 (ETFFundMenu → ETFFundEntrust): 现金申购 (id_Mark 7) refuses an empty amount and takes the funds for the
 * units at the fund's price (12896 "6"); 跨市场赎回 (id_Mark 3) offers the units held (12124 "96") and pays them back.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class ETFFundEntrustJobTest {

    @Test
    public void cashSubscriptionTakesTheFundsForTheUnits() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        TradeServerState.Customer c = ScreenSteps.demo();
        // The price is read from the server state, so the expected balance change follows whatever
        // price 510050 has there.
        BigDecimal price = StandIns.trade.getState().stock("510050").price;
        // The holding is read before the order so the later assertion checks only the change.
        long held = ScreenSteps.held("510050");
        BigDecimal balance = c.balance;
        ETFFundEntrust form = open(R.string.ETFFundMenu_CurrencyBuy, c);
        assertEquals("现金申购：", ((TextView) form.findViewById(R.id.operateText)).getText().toString());
        // Pressing confirm with no amount must raise the "请输入份额" prompt instead of sending an
        // order.
        ScreenSteps.tap(form.findViewById(R.id.confrimBtn));
        ScreenSteps.confirm("请输入份额");
        ((EditText) form.findViewById(R.id.operateEidt)).setText("1000");
        ScreenSteps.tap(form.findViewById(R.id.confrimBtn));
        // The first dialog repeats the typed amount; accepting it sends the order, and the second
        // dialog carries the contract number.
        ScreenSteps.confirm("现金申购份额: 1000");
        ScreenSteps.confirm("合同号为：");
        assertEquals(held + 1000, ScreenSteps.held("510050"));
        // The balance must fall by price times units; for example, at price 2.5 the 1000 units
        // cost 2500.
        assertEquals(0, balance.subtract(price.multiply(BigDecimal.valueOf(1000))).compareTo(c.balance));
    }

    @Test
    public void crossMarketRedemptionPaysTheUnitsHeldBack() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        TradeServerState.Customer c = ScreenSteps.demo();
        BigDecimal price = StandIns.trade.getState().stock("510050").price;
        // This adds 500 units of 510050 through the server state so the form has a holding to
        // offer for redemption.
        StandIns.trade.getState().order(c, "510050", 0, price, 500);
        long held = ScreenSteps.held("510050");
        BigDecimal balance = c.balance;
        ETFFundEntrust form = open(R.string.ETFFundMenu_CrossMarketSell, c);
        // The limit field must show exactly the number of units held after the order above.
        assertEquals(String.valueOf(held), ((EditText) form.findViewById(R.id.limitEidt)).getText().toString());
        ((EditText) form.findViewById(R.id.operateEidt)).setText("300");
        ScreenSteps.tap(form.findViewById(R.id.confrimBtn));
        ScreenSteps.confirm("跨市场赎回份额: 300");
        ScreenSteps.confirm("合同号为：");
        assertEquals(held - 300, ScreenSteps.held("510050"));
        // The redemption pays back price times 300; for example, at price 2.5 the balance rises by
        // 750.
        assertEquals(0, balance.add(price.multiply(BigDecimal.valueOf(300))).compareTo(c.balance));
    }

    /** Opens the menu's order, types 510050 and waits for its name and the usable funds. */
    private static ETFFundEntrust open(int label, TradeServerState.Customer c) throws Exception {
        ETFFundMenu menu = Robolectric.buildActivity(ETFFundMenu.class).setup().get();
        ScreenSteps.clickItem((ListView) menu.findViewById(R.id.FundMenu_ListView), menu.getString(label));
        ETFFundEntrust form = ScreenSteps.next(menu, ETFFundEntrust.class);
        // setScale(2) gives two decimals to match the field text, so 1000 becomes "1000.00"; it
        // throws if rounding would be needed.
        String usable = c.available().setScale(2).toPlainString();
        ((EditText) form.findViewById(R.id.codeEdit)).setText("510050");
        EditText funds = (EditText) form.findViewById(R.id.canEdit);
        // The funds field is filled only after the code lookup answers, so this wait also confirms
        // that the name lookup ran.
        ScreenSteps.waitFor("the fund", () -> usable.equals(funds.getText().toString()));
        assertEquals("50ETF", ((EditText) form.findViewById(R.id.codeNameEdit)).getText().toString());
        return form;
    }
}
