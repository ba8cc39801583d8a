/*
 * Places a collateral buy through the credit page's 担保品买入 shortcut and then cancels it from the
 * same screen. After each step it checks the stub trade server's record of the credit customer.
 * The buy must leave one order and freeze 700.00, which is 100 shares at 7.00. The cancel must
 * bring the frozen amount back to zero and empty the cancel list. Each screen is built by
 * Robolectric from the intent the previous click started.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.confirm;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.edits;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.press;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.promptText;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.tapRow;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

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

import java.math.BigDecimal;
import java.util.concurrent.Callable;

import stubs.StandIns;
import stubs.TradeServerState;

/**
 * 担保品买入 from the credit-account page (MarginMenuMainFragmentNew, as TradeMainFragment shows it after a
 * credit login): MarginCommonScreen's buy tab (MarginCommonEntrust) sends the credit order 12134; its
 * 撤单 tab (MarginQueryFragment 12140) lists the order, and a confirmed row cancels it (12136).
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class MarginEntrustJobTest {

    @Test
    public void collateralBuyIsListedAndCancelled() throws Exception {
        assertTrue(TradeTestSupport.loginDemo("200001", 1));
        final TradeServerState.Customer credit = StandIns.trade.getState().login("200001", TradeServerState.DEMO_PASSWORD);
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        MarginMenuMainFragmentNew main = new MarginMenuMainFragmentNew();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, main).commitNow();
        // Runs the work the fragment posted while attaching, so its views are ready before the
        // shortcut is tapped.
        shadowOf(Looper.getMainLooper()).idle();

        ScreenSteps.tap(main.getView().findViewById(R.id.ll_dbpmr));
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(MarginCommonScreen.class.getName(), next.getComponent().getClassName());
        MarginCommonScreen screen = Robolectric.buildActivity(MarginCommonScreen.class, next).setup().get();
        View form = screen.findViewById(R.id.trade_content);
        // The edit fields, in order, take the code, the price and the quantity.
        edits(form).get(0).setText("600000");
        edits(form).get(1).setText("7.00");
        edits(form).get(2).setText("100");
        press(form, "确定");
        assertTrue(promptText(), promptText().startsWith("委托成功"));
        assertEquals(1, credit.orders.size());
        // compareTo rather than equals, so 700.00 matches whatever scale the stub keeps, such as
        // 700 or 700.0000.
        assertEquals(0, new BigDecimal("700.00").compareTo(credit.frozen));
        // Dismisses the success prompt before the cancel tab is opened.
        confirm();

        ScreenSteps.tap(screen.findViewById(R.id.tv_cancel));
        shadowOf(Looper.getMainLooper()).idle();
        final TableLayoutGroup table = (TableLayoutGroup) screen.findViewById(R.id.tableLayout);
        // Waits for the cancel query to list exactly one order.
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return table.getDataModel().size() == 1;
            }
        }));
        tapRow(table, 0);
        // Tapping the row asks for confirmation, and this confirm sends the cancel request.
        confirm();
        assertEquals("撤单请求已提交", promptText());
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polled until the stub has released the frozen cash and the list no longer shows
                // the order.
                return credit.frozen.signum() == 0 && table.getDataModel().isEmpty();
            }
        }));
    }
}
