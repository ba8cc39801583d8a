/*
 * Subscribes to an NEEQ new-share offer by going from ThreeTradeMenu to ThreeTradeSharePurchase
 * and then to ThreeTradeIPOPurchase, building each next activity from the intent the one before it
 * recorded. The offers table is found by searching the window's view tree, and a tapped offer
 * fills the code, name and price. The test then checks on the server customer that the
 * subscription holds the funds.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import stubs.StandIns;
import stubs.TradeServerState;

/**
 * 新三板 新股申购 (ThreeTradeMenu 新股申购询价 -> ThreeTradeSharePurchase 手动申购 -> ThreeTradeIPOPurchase): the
 * offers 22076, a tapped offer fills the form, the confirmed subscription 22082 holds the funds.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class ThreeTradeIPOPurchaseJobTest {

    /**
     * Tests one subscription from the menu through to the hold on the funds.
     */
    @Test
    public void subscribeAnOfferFromTheMenu() throws Exception {
        // Session start.
        assertTrue(TradeTestSupport.loginDemo());
        // Server customer, whose available funds are checked after the subscription.
        TradeServerState.Customer c = StandIns.trade.getState().login(TradeServerState.DEMO_ACCOUNT, TradeServerState.DEMO_PASSWORD);
        // Funds before subscribing.
        BigDecimal before = c.available();
        // Menu set up to resumed so its list is inflated.
        ThreeTradeMenu menu = Robolectric.buildActivity(ThreeTradeMenu.class).setup().get();
        // 新股申购询价 is in the list, not the grid.
        ViewGroup list = (ViewGroup) menu.findViewById(R.id.ll_menu);
        // Every row with a matching label is clicked; the loop does not stop at the first match.
        for (int r = 0; r < list.getChildCount(); r++) {
            View row = list.getChildAt(r);
            // Compares each row's tv_text with the menu's label string.
            if (menu.getString(R.string.ThreeTradeMenu_XGSGXJ).equals(((TextView) row.findViewById(R.id.tv_text)).getText().toString())) {
                // The click goes on the row's ll part, where the click handling is.
                row.findViewById(R.id.ll).performClick();
            }
        }
        // Built from the intent the menu recorded.
        Activity home = Robolectric.buildActivity(ThreeTradeSharePurchase.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        // Picks manual subscription, which starts the form.
        home.findViewById(R.id.llManualPurchase).performClick();
        // The form, built from the intent the home screen recorded.
        Activity purchase = Robolectric.buildActivity(ThreeTradeIPOPurchase.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The table has no id lookup here; the first visible one in the window is used.
        final TableLayoutGroup offers = table(purchase.getWindow().getDecorView());
        // Exactly one offer is expected, and waiting for it also ensures the list has loaded.
        assertTrue(ScreenSteps.waitFor(() -> offers.getDataModel().size() == 1));
        // Tapping the offer fills the form.
        ScreenSteps.tapRow(offers, 0);
        // The offer's code is filled in.
        assertEquals("838001", ((EditText) purchase.findViewById(R.id.etCode)).getText().toString());
        // Its name.
        assertEquals("新三板新股", ((TextView) purchase.findViewById(R.id.tvCodeName)).getText().toString());
        // Its price, 6.00.
        assertEquals("6.00", ((EditText) purchase.findViewById(R.id.etPrice)).getText().toString());
        ((EditText) purchase.findViewById(R.id.etCount)).setText("2000");
        // Submits the subscription.
        purchase.findViewById(R.id.btnOperate).performClick();
        // Accepts the confirmation, which sends it.
        ScreenSteps.confirm();
        // Waits for the contract-number answer; String.valueOf keeps a missing prompt from
        // throwing.
        assertTrue(ScreenSteps.waitFor(() -> String.valueOf(ScreenSteps.promptText()).contains("合同号为：B")));
        // 6.00 × 2000 = 12000 is held; compareTo ignores the different scale from the 2-place
        // amount.
        assertEquals(0, before.subtract(new BigDecimal("12000")).compareTo(c.available()));
    }

    /**
     * Searches depth first and returns the first TableLayoutGroup that is shown, or null when
     * there is none.
     */
    private static TableLayoutGroup table(View v) {
        // isShown needs the view and all its ancestors to be visible, so hidden tables are
        // skipped.
        if (v instanceof TableLayoutGroup && v.isShown()) {
            return (TableLayoutGroup) v;
        }
        // Only ViewGroups have children, so the loop does nothing for other views.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            // Recurses into each child in order.
            TableLayoutGroup t = table(((ViewGroup) v).getChildAt(i));
            // Stops at the first hit so an earlier table takes precedence.
            if (t != null) {
                return t;
            }
        }
        // No shown table anywhere under this view.
        return null;
    }
}
