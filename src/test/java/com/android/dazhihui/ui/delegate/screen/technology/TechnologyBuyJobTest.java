/*
 * Buys a STAR stock starting from the board's trade menu. The test finds the buy cell by its label
 * and checks the intent the cell starts. It then builds that screen from the same intent and fills
 * the order form by child position. After the confirm dialog, it checks the answer text and the
 * customer's holding on the server state.
 */
package com.android.dazhihui.ui.delegate.screen.technology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import stubs.StandIns;
import stubs.TradeServerState;

/** 科创板 买入 (TechnologyTradeMenu -> TechnologyCommonStock -> TechnologyEntrust): name 11102, confirmed order 11116 fills at the stand-in. */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class TechnologyBuyJobTest {

    @Test
    public void buyFromTheMenu() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        // The customer object is kept so the holding can be read after the order.
        TradeServerState.Customer c = StandIns.trade.getState().login(TradeServerState.DEMO_ACCOUNT, TradeServerState.DEMO_PASSWORD);
        TechnologyTradeMenu menu = Robolectric.buildActivity(TechnologyTradeMenu.class).setup().get();
        cell((ViewGroup) menu.findViewById(R.id.tl_menu), menu.getString(R.string.TechnologyBoardTradeMenu_BUY)).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(TechnologyCommonStock.class.getName(), next.getComponent().getClassName());

        // The screen is built from the intent the menu started, so it gets the same extras as in
        // the app.
        TechnologyCommonStock screen = Robolectric.buildActivity(TechnologyCommonStock.class, next).setup().get();
        idle();
        // The order form is child 0 of trade_content. Its children are: 1 code, 2 name, 3 price, 5
        // count and 6 the order button.
        ViewGroup form = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.trade_content)).getChildAt(0);
        ((EditText) form.getChildAt(1)).setText("600000");
        TextView name = (TextView) form.getChildAt(2);
        // The name appearing shows that the code lookup has answered; the price is typed only
        // after that.
        ScreenSteps.waitFor(() -> name.getText().length() > 0);
        assertEquals("浦发银行", name.getText().toString());
        EditText price = (EditText) form.getChildAt(3);
        price.setText("7.42");
        ((EditText) form.getChildAt(5)).setText("200");
        form.getChildAt(6).performClick();
        ScreenSteps.awaitDialog(screen).getDialog().findViewById(R.id.confirm).performClick();
        String answer = ScreenSteps.dialogText(screen, "合同号");
        assertTrue(answer, answer.contains("合同号"));
        // 200 bought on a holding of 1000 gives the expected 1200.
        assertEquals(1200, c.holdings.get("600000").quantity);
    }

    /**
     * Scans every cell of every row for a tv_text label equal to the given one and returns the
     * whole cell, which is the view that handles the click. Cells without tv_text are skipped.
     */
    private static View cell(ViewGroup table, String label) {
        for (int r = 0; r < table.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) table.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                TextView text = (TextView) row.getChildAt(i).findViewById(R.id.tv_text);
                if (text != null && label.equals(text.getText().toString())) {
                    return row.getChildAt(i);
                }
            }
        }
        // Fails the test at once instead of returning null, so a changed label shows up clearly.
        throw new AssertionError("no menu cell " + label);
    }

    /**
     * Runs the main looper's pending tasks, then pauses briefly to give other threads time to post
     * their results.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }
}
