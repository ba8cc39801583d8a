/*
 * The test drives the bank transfer menu under Robolectric and follows one transfer from the form
 * through to the day's statement. It reads the demo customer from the trade server's state before
 * the transfer, so it can compare that customer's balance after the confirmation. The menu
 * activity is kept and reused: each click on it starts the next screen, taken with
 * getNextStartedActivity and built with Robolectric.
 */
package com.android.dazhihui.ui.delegate.screen.bank;

import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.clickItem;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.confirm;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.promptText;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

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
 * 银证转账 (TransferMenuNew, as the trade menus start it): 资金调拨 (BankCapitalTransfer) moves money from the
 * fund account at the second bank into the main one (12094); 当日对账流水 (BankQueryActivity 12098) lists it.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class BankTransferJobTest {

    /**
     * One test covers the whole job, because the statement check needs the transfer made just
     * before it.
     */
    @Test
    public void transferIntoTheMainAccountIsListed() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        // The test keeps this Customer object and reads its balance again after the transfer, so
        // it relies on the object reflecting the server's change.
        TradeServerState.Customer demo = StandIns.trade.getState().login(TradeServerState.DEMO_ACCOUNT, TradeServerState.DEMO_PASSWORD);
        BigDecimal start = demo.balance;
        // The menu is built without an Intent, as it needs no extras.
        TransferMenuNew menu = Robolectric.buildActivity(TransferMenuNew.class).setup().get();
        ListView list = (ListView) menu.findViewById(R.id.FundMenu_ListView);

        // The item is found by its label text rather than by position, so a reordered menu still
        // reaches the transfer screen.
        clickItem(list, menu.getString(R.string.HZ_ZJDB));
        Intent next = shadowOf(menu).getNextStartedActivity();
        final BankCapitalTransfer transfer = Robolectric.buildActivity(BankCapitalTransfer.class, next).setup().get();
        // Polls until the out-account spinner lists both accounts; the selection of index 1 on the
        // next line needs that second entry to exist.
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((Spinner) transfer.findViewById(R.id.spinner_account_out)).getCount() == 2;
            }
        }));
        ((Spinner) transfer.findViewById(R.id.spinner_account_out)).setSelection(1);
        ((Spinner) transfer.findViewById(R.id.spinner_account_in)).setSelection(0);
        // Idling the main looper lets the spinners' selection callbacks run, which fills the
        // valid-amount field checked next.
        shadowOf(Looper.getMainLooper()).idle();
        // 20000.00 is what the selected out account offers before anything is moved.
        assertEquals("20000.00", ((EditText) transfer.findViewById(R.id.et_valid_amount)).getText().toString());
        ((EditText) transfer.findViewById(R.id.et_out_amount)).setText("300");
        // The click raises a confirmation; confirm() accepts it, and the answer's prompt is read
        // after.
        transfer.findViewById(R.id.btn_confirm).performClick();
        confirm();
        assertEquals("转账请求已提交", promptText());
        // compareTo ignores scale, so a balance of 300.00 more than start matches start + 300,
        // where BigDecimal.equals would not.
        assertEquals(0, start.add(new BigDecimal("300")).compareTo(demo.balance));

        // The same menu starts the statement screen, whose intent replaces the one already
        // consumed.
        clickItem(list, menu.getString(R.string.HZ_DRDBLS));
        next = shadowOf(menu).getNextStartedActivity();
        BankQueryActivity statement = Robolectric.buildActivity(BankQueryActivity.class, next).setup().get();
        final TableLayoutGroup table = (TableLayoutGroup) statement.findViewById(R.id.tableLayout);
        // Exactly one row is expected, the transfer just made.
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return table.getDataModel().size() == 1;
            }
        }));
        // The amount appears with two decimals somewhere in the row, so the test does not depend
        // on which column holds it.
        assertTrue(Arrays.asList(table.getDataModel().get(0).values).contains("300.00"));
    }
}
