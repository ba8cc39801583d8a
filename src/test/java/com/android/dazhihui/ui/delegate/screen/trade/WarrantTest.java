/*
 * Checks the warrant exercise screen Warrant against the server state. openAndLookUp types the
 * exercise code 582001 and waits until the available field shows the expected count. It then
 * checks the name and the exercise price 8.00 filled by the lookup, and the tests build on it. The
 * exercise test confirms 1000 warrants and compares the customer's balance and holdings. The other
 * tests cover a credit account login and a code the server refuses.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.delegate.TradeTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;

import stubs.StandIns;
import stubs.TradeServerState;
import stubs.TradeServerState.Customer;
import stubs.TradeServerState.Order;

/**
 * 权证行权 (Warrant, as TradeMenuGpNew's and the margin menu's 权证 item start it): the exercise code's
 * lookup (11102) fills name and exercise price (12444 for a credit account), 11110 the warrants that
 * can be exercised, and the confirmed exercise (12020) turns warrants and funds into shares.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class WarrantTest {

    /**
     * available is the exact text the available field must reach; waiting on it ensures the lookup
     * has answered before name and price are checked.
     */
    private static Warrant openAndLookUp(final String available) throws Exception {
        Warrant screen = Robolectric.buildActivity(Warrant.class,
                new Intent(RuntimeEnvironment.getApplication(), Warrant.class)).setup().get();
        ((EditText) screen.findViewById(R.id.warrant_et1)).setText("582001");
        final EditText availableView = (EditText) screen.findViewById(R.id.warrant_et5);
        ScreenSteps.waitFor("available", () -> available.equals(availableView.getText().toString()));
        assertEquals("浦发行权", ((EditText) screen.findViewById(R.id.warrant_et4)).getText().toString());
        assertEquals("8.00", ((EditText) screen.findViewById(R.id.warrant_et2)).getText().toString());
        return screen;
    }

    @Test
    public void exerciseTurnsWarrantsAndFundsIntoShares() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        Customer c = StandIns.trade.getState().login(TradeServerState.DEMO_ACCOUNT, TradeServerState.DEMO_PASSWORD);
        BigDecimal balance = c.balance;
        long shares = c.holdings.get("600000").quantity;
        // The expected count is the customer's available 580001 warrants.
        Warrant screen = openAndLookUp(String.valueOf(c.holdings.get("580001").available));
        ((EditText) screen.findViewById(R.id.warrant_et3)).setText("1000");
        ScreenSteps.tap(screen.findViewById(R.id.warrant_btn));
        shadowOf(Looper.getMainLooper()).idle();
        // Confirms the dialog that names code 582001, then waits for the answer carrying 合同号.
        ScreenSteps.confirm("代码：582001");
        ScreenSteps.waitFor("answer", () -> ScreenSteps.dialogText() != null && ScreenSteps.dialogText().contains("合同号"));
        Order o = c.orders.get(c.orders.size() - 1);
        assertTrue(ScreenSteps.dialogText().contains(o.no));
        assertEquals(0, balance.subtract(new BigDecimal("8000.00")).compareTo(c.balance));
        // The warrant holding must end at 1000 and 600000 must gain 1000 shares.
        assertEquals(1000, c.holdings.get("580001").quantity);
        assertEquals(shares + 1000, c.holdings.get("600000").quantity);
    }

    /** A credit account's first lookup asks the exercise price (12444) for the account the lookup chose. */
    @Test
    public void creditAccountLookupAsksTheExercisePrice() throws Exception {
        // Logs in with account 200001 and mode 1; this account is expected to show 0 available
        // warrants, while name and price must still be filled.
        assertTrue(TradeTestSupport.loginDemo("200001", 1));
        openAndLookUp("0");
    }

    /** An exercise code the server does not know: the lookup's failure is shown. */
    @Test
    public void unknownCodeShowsTheLookupsFailure() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        Warrant screen = Robolectric.buildActivity(Warrant.class,
                new Intent(RuntimeEnvironment.getApplication(), Warrant.class)).setup().get();
        ((EditText) screen.findViewById(R.id.warrant_et1)).setText("589999");
        // The refusal reaches the prompt, whose text must carry the server's 证券代码不存在.
        assertTrue(String.valueOf(ScreenSteps.promptText()).contains("证券代码不存在"));
    }
}
