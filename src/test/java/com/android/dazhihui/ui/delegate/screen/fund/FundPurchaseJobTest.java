package com.android.dazhihui.ui.delegate.screen.fund;

import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.clickItem;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.confirm;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.edits;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.press;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.prompt;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.promptText;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.tapRow;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.concurrent.Callable;

import stubs.StandIns;
import stubs.TradeServerState;

/**
 * 基金申购 then 基金赎回 from the open-end fund menu (FundMenu): the purchase form (FundEntrust) sends the
 * fund order 12694; the redeem list (FundAtone) shows the shares it bought, and a tapped row redeems part.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class FundPurchaseJobTest {

    /**
     * Runs as a single test because each step depends on the holdings and orders left by the one
     * before it.
     */
    @Test
    public void purchaseShowsInTheRedeemListAndIsRedeemed() throws Exception {
        // Logs in through the app first, so the screens built below have a session to send orders
        // on.
        assertTrue(TradeTestSupport.loginDemo());
        // Gets the server-side record of the same demo account, so the test can watch its balance
        // change as the app's orders are booked.
        TradeServerState.Customer demo = StandIns.trade.getState().login(TradeServerState.DEMO_ACCOUNT, TradeServerState.DEMO_PASSWORD);
        // Taken before any order; BigDecimal is immutable, so start keeps the opening value while
        // the customer's balance field is reassigned.
        BigDecimal start = demo.balance;
        FundMenu menu = Robolectric.buildActivity(FundMenu.class).setup().get();
        ListView list = (ListView) menu.findViewById(R.id.FundMenu_ListView);

        // Tapping the purchase item only records an intent under Robolectric; the next lines start
        // FundEntrust from that intent by hand.
        clickItem(list, menu.getString(R.string.HZ_JJSG));
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(FundEntrust.class.getName(), next.getComponent().getClassName());
        FundEntrust entrust = Robolectric.buildActivity(FundEntrust.class, next).setup().get();
        View form = entrust.findViewById(android.R.id.content);
        // The first edit on the form is the fund code and the second is the amount.
        edits(form).get(0).setText("000009");
        edits(form).get(1).setText("1000");
        press(form, "确定");
        assertTrue(promptText(), promptText().startsWith("委托成功"));
        // compareTo is used instead of equals so that a scale difference, such as 1000 against
        // 1000.00, does not fail the check; the balance must be start minus 1000.
        assertEquals(0, start.subtract(new BigDecimal("1000")).compareTo(demo.balance));
        // Closes the success prompt before the menu is used again, so the next promptText reads
        // the redemption's answer.
        confirm();

        clickItem(list, menu.getString(R.string.HZ_JJSH));
        next = shadowOf(menu).getNextStartedActivity();
        FundFragmentActivity redeem = Robolectric.buildActivity(FundFragmentActivity.class, next).setup().get();
        final TableLayoutGroup table = (TableLayoutGroup) redeem.findViewById(R.id.tableLayout);
        // The list fills after the server answers; exactly one row means only the holding just
        // bought is shown.
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return table.getDataModel().size() == 1;
            }
        }));
        // Row values are formatted strings, so the 1000 shares appear as "1000.00"; at the price
        // of 1.000 checked below, 1000 of money bought 1000 shares.
        assertTrue(Arrays.asList(table.getDataModel().get(0).values).contains("1000.00"));
        tapRow(table, 0);
        Dialog ask = prompt();
        // The redemption dialog's first edit takes the number of shares to redeem.
        edits(ask.getWindow().getDecorView()).get(0).setText("400");
        ScreenSteps.tap(ask.findViewById(R.id.confirm));
        assertTrue(promptText(), promptText().startsWith("委托成功"));
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Redeeming 400 of 1000 shares leaves 600, so the same single row must come to
                // show "600.00".
                return table.getDataModel().size() == 1 && Arrays.asList(table.getDataModel().get(0).values).contains("600.00");
            }
        }));
        // Start − 1000 + 400 = start − 600, meaning the 400 redeemed shares were paid back at the
        // price of 1.000.
        assertEquals(0, start.subtract(new BigDecimal("600")).compareTo(demo.balance));

        // 委托查询 (12702) lists both orders, the redemption first, by business name, price, the shares booked and 已成
        clickItem(list, menu.getString(R.string.HZ_WTCX));
        next = shadowOf(menu).getNextStartedActivity();
        FundFragmentActivity query = Robolectric.buildActivity(FundFragmentActivity.class, next).setup().get();
        final TableLayoutGroup orders = (TableLayoutGroup) query.findViewById(R.id.tableLayout);
        // Two rows are expected, one for the purchase and one for the redemption.
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return orders.getDataModel().size() == 2;
            }
        }));
        // Row 1 is the purchase, because the redemption is listed first.
        assertTrue(Arrays.asList(orders.getDataModel().get(1).values).containsAll(Arrays.asList("000009", "申购", "1.000", "1000.00", "已成")));
        assertTrue(Arrays.asList(orders.getDataModel().get(0).values).contains("赎回"));
    }
}
