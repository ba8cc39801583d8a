/*
 * Sends a financing buy from the credit page's 融资买入 shortcut, then opens the
 * unsettled-financing-debt query and checks that the loan appears there. The credit customer's
 * server-side record is read directly. The buy must add 100 shares of 600000 without touching the
 * cash balance. The query row must hold 742.00, which is 100 × 7.42 rather than 100 at the 7.50
 * entered.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.clickItem;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.edits;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.press;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.promptText;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.concurrent.Callable;

import stubs.StandIns;
import stubs.TradeServerState;

/**
 * 融资买入 from the credit-account page (MarginMenuMainFragmentNew): MarginCommonScreen2's order page sends the
 * financing buy 12026, above the market (10.50) at 10.80: the loan is the fill amount; the debt query (MarginDebtQueryMenu 未了结融资负债, MarginQueryActivity 12126) shows the loan.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class MarginFinancingJobTest {

    @Test
    public void financedBuyShowsAsOpenDebt() throws Exception {
        assertTrue(TradeTestSupport.loginDemo("200001", 1));
        TradeServerState.Customer credit = StandIns.trade.getState().login("200001", TradeServerState.DEMO_PASSWORD);
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        MarginMenuMainFragmentNew main = new MarginMenuMainFragmentNew();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, main).commitNow();
        // Lets the fragment finish its posted startup work before the shortcut is tapped.
        shadowOf(Looper.getMainLooper()).idle();

        ScreenSteps.tap(main.getView().findViewById(R.id.ll_rzmr));
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(MarginCommonScreen2.class.getName(), next.getComponent().getClassName());
        MarginCommonScreen2 screen = Robolectric.buildActivity(MarginCommonScreen2.class, next).setup().get();
        // Does the same for the new screen, whose fields are filled right after.
        shadowOf(Looper.getMainLooper()).idle();
        View form = screen.findViewById(android.R.id.content);
        edits(form).get(0).setText("600000");
        // The balance is read before the order; an unchanged value afterwards shows the buy was
        // not paid from cash.
        java.math.BigDecimal cash = credit.balance;
        edits(form).get(1).setText("7.50");
        edits(form).get(2).setText("100");
        press(form, "确定");
        assertTrue(promptText(), promptText().startsWith("委托成功"));
        // Asserted straight after the prompt, with no wait, so the holding must already be updated
        // when the reply is shown.
        assertEquals(100, credit.holdings.get("600000").quantity);
        assertEquals(0, cash.compareTo(credit.balance));

        // The debt query menu is built on its own, without going through the credit page.
        MarginDebtQueryMenu debts = Robolectric.buildActivity(MarginDebtQueryMenu.class).setup().get();
        clickItem((ListView) debts.findViewById(R.id.lv), debts.getString(R.string.MarginDebtQueryMenu_WLJRZFZ));
        next = shadowOf(debts).getNextStartedActivity();
        // The chosen menu item must open MarginQueryActivity with id_Mark 12126, the debt query
        // number.
        assertEquals(12126, next.getIntExtra("id_Mark", 0));
        MarginQueryActivity query = Robolectric.buildActivity(MarginQueryActivity.class, next).setup().get();
        final TableLayoutGroup table = (TableLayoutGroup) query.findViewById(R.id.tableLayout);
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return table.getDataModel().size() == 1;
            }
        }));
        // The amount may sit in any column; the check only requires 742.00 somewhere in the single
        // row.
        assertTrue(Arrays.asList(table.getDataModel().get(0).values).contains("742.00"));
    }
}
