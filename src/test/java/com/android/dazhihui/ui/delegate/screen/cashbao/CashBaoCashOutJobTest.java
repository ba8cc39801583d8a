/*
 * The setup logs in, makes a 12694 request and signs the product through CashBaoSteps, then builds
 * CashBaoMenu. Each test walks the menu's items by label and checks the screens' prompts and the
 * server's queries. The quick-cash tests compare balances on the Customer object from the trade
 * server's state. The last test swaps the 12124 handler for its own answer and restores the
 * previous one in a finally block, so later tests see the usual server.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.clickItem;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.confirm;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.promptText;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.tapRow;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.concurrent.Callable;

import stubs.StandIns;
import stubs.TradeServerHandlers;
import stubs.TradeServerRecord;
import stubs.TradeServerState;

/**
 * Taking money out of the signed cash product from CashBaoMenu: 预约取款 (CashBaoAppointment: the banks of
 * 12092, the reservation 12312, listed by 12314), withdrawn under 预约取款撤单 (CashBaoQuirys: 12316), and 快速取现 (the sign state 12796 leads to
 * CashBaoQuickCash1: the product and what can be taken 12310, the payout 12888).
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class CashBaoCashOutJobTest {
    /**
     * Built afresh for each test by signedWithUnits, and shared by that test's clicks.
     */
    private CashBaoMenu menu;

    /**
     * Runs before every test, so each starts signed and with the menu open.
     */
    @Before
    public void signedWithUnits() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        // The 12694 request must succeed before signing, or the tests below would start from
        // another state.
        assertTrue(TradeTestSupport.query(TradeSession.createQuery("12694").put("6002", "000009").put("1040", "2000")
                .put("1026", "1").put("2315", "2")).isSuccess());
        CashBaoSteps.sign();
        // CashBaoEntryChecker opens the menu so for a signed account
        menu = Robolectric.buildActivity(CashBaoMenu.class, new Intent()).setup().get();
    }

    @Test
    public void withdrawalReservedThenWithdrawn() throws Exception {
        clickItem((ListView) menu.findViewById(R.id.FundMenu_ListView), menu.getString(R.string.CashBaoMenu_YYQK));
        Intent next = shadowOf(menu).getNextStartedActivity();
        // Checks that the reservation item starts CashBaoAppointment before the form is built from
        // that intent.
        assertEquals(CashBaoAppointment.class.getName(), next.getComponent().getClassName());
        final CashBaoAppointment form = Robolectric.buildActivity(CashBaoAppointment.class, next).setup().get();
        // Polls until the bank spinner is filled; the request cannot be made before a bank is
        // offered.
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((Spinner) form.findViewById(R.id.cash_xzyh_sp)).getCount() > 0;
            }
        }));
        ((EditText) form.findViewById(R.id.cash_zzje_et)).setText("3000");
        form.findViewById(R.id.cash_sq_bt).performClick();
        confirm();
        // The prompt text serves as the failure message, showing the actual answer if the
        // acceptance text differs.
        assertTrue(promptText(), promptText().startsWith("预约取款已受理"));
        // 12314 lists the reservation with its amount, 3000 as entered.
        assertEquals("3000", TradeTestSupport.query(TradeSession.createQuery("12314")).getString(0, "1192"));
        // Closes the acceptance prompt before the menu is used again.
        confirm();

        clickItem((ListView) menu.findViewById(R.id.FundMenu_ListView), menu.getString(R.string.CashBaoMenu_YYQKCD));
        CashBaoQuirys list = Robolectric.buildActivity(CashBaoQuirys.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        final TableLayoutGroup table = (TableLayoutGroup) list.findViewById(R.id.entrustable_tableLayout_h);
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return table.getDataModel().size() == 1;
            }
        }));
        // This table's rows are read through data rather than values.
        assertTrue(java.util.Arrays.asList(table.getDataModel().get(0).data).contains("3000"));
        tapRow(table, 0);
        // Tapping the row asks for confirmation, and accepting it sends the withdrawal.
        confirm();
        assertEquals("预约已撤销", promptText());
        // After the withdrawal, 12314 has no rows left.
        assertEquals(0, TradeTestSupport.query(TradeSession.createQuery("12314")).getRowCount());
    }

    @Test
    public void quickCashPaysOut() throws Exception {
        TradeServerState.Customer demo = StandIns.trade.getState().login(TradeServerState.DEMO_ACCOUNT, TradeServerState.DEMO_PASSWORD);
        BigDecimal start = demo.balance;
        clickItem((ListView) menu.findViewById(R.id.FundMenu_ListView), menu.getString(R.string.CashBaoMenu_KSQX));
        // An anonymous Callable can only use effectively final locals, so the one-element array
        // carries the intent out of it.
        final Intent[] next = new Intent[1];
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The menu starts the screen only after the sign-state answer, so the intent is
                // fetched on each poll until it appears.
                next[0] = shadowOf(menu).getNextStartedActivity();
                return next[0] != null;
            }
        }));
        assertEquals(CashBaoQuickCash1.class.getName(), next[0].getComponent().getClassName());
        final CashBaoQuickCash1 form = Robolectric.buildActivity(CashBaoQuickCash1.class, next[0]).setup().get();
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The product code filling in shows that the answers that fill the form have
                // arrived.
                return "000009".equals(((EditText) form.findViewById(R.id.StockCodeEdit)).getText().toString());
            }
        }));
        // The takeable amount is read before the payout so the remainder can be checked. For
        // example, a can of 5000 must leave 3500 after 1500.
        BigDecimal can = new BigDecimal(((EditText) form.findViewById(R.id.CanEdit)).getText().toString());
        ((EditText) form.findViewById(R.id.AmountEdit)).setText("1500");
        form.findViewById(R.id.Button01).performClick();
        confirm();
        assertEquals("快速取现成功，1500元已到账", promptText());
        // The balance rises by the 1500 paid out, compared with compareTo so scale does not
        // matter.
        assertEquals(0, start.add(new BigDecimal("1500")).compareTo(demo.balance));
        assertEquals(0, can.subtract(new BigDecimal("1500")).compareTo(new BigDecimal(
                TradeTestSupport.query(TradeSession.createQuery("12310")).getString(0, "1098"))));
    }

    @Test
    public void quickCashOfALoneDecimalPointAsksNoPayout() throws Exception {
        // a server that offers 2000 to take quickly (12124 kind 76), as CashBaoQuickCash asks it
        TradeServerHandlers.Handler before = TradeTestSupport.answer("12124", (r, c, s) ->
                new TradeServerRecord.Answer("12124").row(Collections.singletonMap("1462", "2000.00")).build());
        try {
            final CashBaoQuickCash form = Robolectric.buildActivity(CashBaoQuickCash.class).setup().get();
            // Polls until the button is enabled, which follows the 12124 answer offering 2000.
            assertTrue(waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return form.findViewById(R.id.Button01).isEnabled();
                }
            }));
            ((EditText) form.findViewById(R.id.et_quickcash)).setText(".");
            form.findViewById(R.id.Button01).performClick();
            // The confirmation echoes the entered text before "元".
            assertTrue(promptText(), promptText().startsWith(".元"));
            confirm();
            // Accepting it ends in the refusal rather than a payout request.
            assertEquals("快取金额超过可取额度", promptText());
        } finally {
            // Re-registers the previous handler even when an assertion fails, so later tests see
            // the server's usual 12124.
            StandIns.trade.getHandlers().register("12124", before);
        }
    }
}
