package com.android.dazhihui.ui.delegate.screen.fund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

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
 * LOF基金 (LOFFundMenu): 场内申购 (LOFFundEntrust, id_Mark 0) shows the fund's name (11102) and the usable funds (12124
 * "74"), refuses an empty amount, and after the fund's material is read and ticked (22010) and the suitability tip
 * (22012) confirmed, 12896 buys the whole shares the amount pays for at the fund's price; 场内赎回 offers those shares
 * (12124 "75") and redeeming them pays them back.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class LOFFundEntrustJobTest {

    @Test
    public void subscribeThenRedeemAtTheFundsPrice() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        TradeServerState.Customer c = ScreenSteps.demo();
        BigDecimal price = StandIns.trade.getState().stock("160900").price;
        // The holding before the test; other tests may already hold this fund.
        long held = ScreenSteps.held("160900");
        BigDecimal balance = c.balance;
        LOFFundMenu menu = Robolectric.buildActivity(LOFFundMenu.class).setup().get();
        ListView list = (ListView) menu.findViewById(R.id.FundMenu_ListView);

        ScreenSteps.clickItem(list, menu.getString(R.string.LOFFundMenu_SingleMarketBuy));
        LOFFundEntrust buy = ScreenSteps.next(menu, LOFFundEntrust.class);
        // The expected usable funds are formatted with two decimals, the way the form's field
        // shows them.
        fill(buy, c.available().setScale(2).toPlainString());
        // With the amount still empty, the confirm button must only bring up the prompt that is
        // checked and closed on the next line.
        ScreenSteps.tap(buy.findViewById(R.id.confrimBtn));
        ScreenSteps.confirm("请输入份额");
        ((EditText) buy.findViewById(R.id.operateEidt)).setText("5000");
        ScreenSteps.tap(buy.findViewById(R.id.confrimBtn));
        // The confirmation prompt repeats the amount that was typed; closing it opens the
        // fund-material dialog.
        ScreenSteps.confirm("申购金额: 5000");
        Dialog material = ScreenSteps.prompt();
        // The first child of the protocol row opens the material itself, and the confirm after it
        // closes that material. The box is then ticked and the dialog confirmed, in that order.
        ScreenSteps.tap(((ViewGroup) material.findViewById(R.id.llProtocol)).getChildAt(0));
        ScreenSteps.confirm();
        ScreenSteps.tap(material.findViewById(R.id.ivCheck));
        ScreenSteps.tap(material.findViewById(R.id.confirm));
        // The suitability tip comes before the contract-number answer, so the two prompts are
        // closed in this sequence.
        ScreenSteps.confirm("相匹配");
        ScreenSteps.confirm("合同号为：");
        // Only whole shares are bought: the amount is divided by the price and rounded down. For
        // example, at a price of 1.200, 5000 buys 4166 shares.
        long shares = new BigDecimal("5000").divide(price, 0, RoundingMode.DOWN).longValue();
        assertEquals(held + shares, ScreenSteps.held("160900"));
        // Only price × shares is charged, so the part of the 5000 that does not buy a whole share
        // stays in the balance.
        assertEquals(0, balance.subtract(price.multiply(BigDecimal.valueOf(shares))).compareTo(c.balance));

        ScreenSteps.clickItem(list, menu.getString(R.string.LOFFundMenu_SingleMarketSell));
        LOFFundEntrust redeem = ScreenSteps.next(menu, LOFFundEntrust.class);
        fill(redeem, c.available().setScale(2).toPlainString());
        // On the redemption form, the limit field shows every share now redeemable, the earlier
        // holding plus those just bought.
        assertEquals(String.valueOf(held + shares), ((EditText) redeem.findViewById(R.id.limitEidt)).getText().toString());
        ((EditText) redeem.findViewById(R.id.operateEidt)).setText(String.valueOf(shares));
        ScreenSteps.tap(redeem.findViewById(R.id.confrimBtn));
        ScreenSteps.confirm("赎回份额: " + shares);
        ScreenSteps.confirm("合同号为：");
        // Redeeming exactly the shares bought restores the holding, and repaying them at the same
        // price restores the balance.
        assertEquals(held, ScreenSteps.held("160900"));
        assertEquals(0, balance.compareTo(c.balance));
    }

    /** Types the fund and waits for its name and the usable funds the form then shows. */
    private static void fill(LOFFundEntrust form, String usable) throws Exception {
        ((EditText) form.findViewById(R.id.codeEdit)).setText("160900");
        // The name and the usable funds fill in after the form's queries answer, not when the code
        // is typed.
        EditText name = (EditText) form.findViewById(R.id.codeNameEdit);
        EditText funds = (EditText) form.findViewById(R.id.canEdit);
        // Waits only for the funds field; the name is checked once that wait ends.
        ScreenSteps.waitFor("the fund", () -> usable.equals(funds.getText().toString()));
        assertEquals("分级母基金", name.getText().toString());
    }
}
