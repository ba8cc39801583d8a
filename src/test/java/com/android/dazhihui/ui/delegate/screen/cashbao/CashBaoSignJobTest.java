/*
 * Covers signing the cash product and the retained-amount screen. The main test follows
 * CashBaoEntryChecker from an unsigned account to the one-key sign screen. It reads and signs the
 * e-sign document, ticks every item and signs, then checks that a second check opens CashBaoMenu
 * and that the retained amount can be set. The other tests each swap in a handler for one server
 * function and restore it in finally. They cover paging of the product list, an error from the
 * sign-state query, which product's market and account the set request carries, and an empty
 * product list. Waits use Callables or lambdas polled by ScreenSteps.waitFor.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.clickItem;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.confirm;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.prompt;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.promptText;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.ProgressDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.StandIns;
import stubs.TradeServerHandlers;
import stubs.TradeServerRecord;

/**
 * 现金宝 (TradeMenuGpNew's item under flag 8626: CashBaoEntryChecker): an account that has not signed the
 * cash product is asked to and sent to the one-key sign screen with its sign state (12796); there it reads
 * the e-sign document (12376, 12378), ticks the items and presses 一键签约 (appropriateness 22012, then
 * 12962); once signed the check opens CashBaoMenu, whose 保留金额设置 (CashBaoEntrust) sets the retained amount (12308).
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class CashBaoSignJobTest {

    @Test
    public void checkSendsToSigningThenMenuSetsRetainedAmount() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        // A bare BaseActivity is enough as the host the checker starts screens from.
        final BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        CashBaoEntryChecker.create().checkSignAndGo(host);
        System.gc(); // before the answer is handled: the request holds its listener weakly
        // The unsigned account gets a prompt asking it to sign, shown once the 12796 answer
        // arrives.
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return prompt() != null;
            }
        }));
        // Confirming that prompt starts the one-key sign screen from the host.
        confirm();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(CashBaoOneKeySignActivity.class.getName(), next.getComponent().getClassName());
        // The sign state travels in the SignInfo extra; this account has no bank binding.
        assertFalse(((CashBaoSignState) next.getSerializableExtra("SignInfo")).hasBankBinding);
        final CashBaoOneKeySignActivity sign = Robolectric.buildActivity(CashBaoOneKeySignActivity.class, next).setup().get();
        assertTrue(((CheckBox) sign.findViewById(R.id.cb_ta)).isEnabled());
        // The cash amount field starts at 100.
        assertEquals("100", ((EditText) sign.findViewById(R.id.et_cashbao_money)).getText().toString());

        // the e-sign item is ticked only after its document is read (12376 list, 12378 sign)
        sign.findViewById(R.id.btn_elec_sign).performClick();
        // A one-element array lets the anonymous Callable hand back the started Intent.
        final Intent[] read = new Intent[1];
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                read[0] = shadowOf(sign).getNextStartedActivity();
                return read[0] != null;
            }
        }));
        // Building the document screen from that Intent runs its read and sign, ending in the 签署成功
        // prompt.
        Robolectric.buildActivity(CashBaoElecSignActivity.class, read[0]).setup();
        assertEquals("签署成功", promptText());
        confirm();
        ((CheckBox) sign.findViewById(R.id.cb_ta)).setChecked(true);
        ((CheckBox) sign.findViewById(R.id.cb_elec_sign)).setChecked(true);
        ((CheckBox) sign.findViewById(R.id.cb_cashbao_money)).setChecked(true);
        // All three boxes are ticked before 一键签约 is pressed.
        sign.findViewById(R.id.btn_one_key_sign).performClick();
        confirm(); // the appropriateness check (22012) finds the product matches
        // Signing success arrives as an AlertDialog shown after the answer, so the test waits
        // until one is showing.
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
            }
        }));
        assertEquals("签约成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The positive button closes the success dialog before the check runs again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Now that the product is signed, the same check starts CashBaoMenu instead of prompting.
        CashBaoEntryChecker.create().checkSignAndGo(host);
        final Intent[] started = new Intent[1];
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(host).getNextStartedActivity();
                return started[0] != null;
            }
        }));
        assertEquals(CashBaoMenu.class.getName(), started[0].getComponent().getClassName());
        CashBaoMenu menu = Robolectric.buildActivity(CashBaoMenu.class, started[0]).setup().get();
        clickItem((ListView) menu.findViewById(R.id.FundMenu_ListView), menu.getString(R.string.CashBaoMenu_ZJBLGDSZ));
        next = shadowOf(menu).getNextStartedActivity();
        // The 保留金额设置 item starts CashBaoEntrust marked 12308.
        assertEquals(12308, next.getIntExtra("id_Mark", 0));
        final CashBaoEntrust entrust = Robolectric.buildActivity(CashBaoEntrust.class, next).setup().get();
        // The form fills the signed product's code after its list loads.
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "000009".equals(((EditText) entrust.findViewById(R.id.StockCodeEdit)).getText().toString());
            }
        }));
        ((EditText) entrust.findViewById(R.id.AmountEdit)).setText("5000");
        entrust.findViewById(R.id.Button01).performClick();
        confirm();
        assertEquals("保留金额设置成功", promptText());
        // A direct 12300 query confirms the server now holds 5000 in column 1737.
        assertEquals("5000", TradeTestSupport.query(TradeSession.createQuery("12300")).getString(0, "1737"));
    }

    /**
     * Checks that scrolling the retained-amount product list loads its second page without
     * repeats.
     */
    @Test
    public void retainedAmountListLoadsTheNextPage() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        // 25 signed products (12300) on a server that sends 20 a page unless asked for a start and a count
        TradeServerHandlers.Handler before = TradeTestSupport.answer("12300", TradeTestSupport.pages("12300", 25,
                i -> Collections.singletonMap("1090", String.valueOf(100001 + i))));
        try {
            Intent intent = new Intent().putExtra("id_Mark", 12308).putExtra("name_Mark", "保留金额设置");
            CashBaoEntrust entrust = Robolectric.buildActivity(CashBaoEntrust.class, intent).setup().get();
            final TableLayoutGroup table = (TableLayoutGroup) entrust.findViewById(R.id.entrustable_tableLayout);
            waitFor("the first page", () -> table.getDataModel().size() == 20);
            table.scrollContent(0, 100000);
            waitFor("the next page", () -> table.getDataModel().size() > 20);
            HashSet<String> codes = new HashSet<>();
            for (TableLayoutGroup.TableRow2 row : table.getDataModel()) {
                // The product code sits in the row's second cell.
                codes.add(row.data[1]);
            }
            assertEquals(25, table.getDataModel().size());
            assertEquals(25, codes.size());
        } finally {
            StandIns.trade.getHandlers().register("12300", before);
        }
    }

    /**
     * Checks that an error answer to the sign-state query shows its message and leaves no loading
     * dialog open.
     */
    @Test
    public void refusedCheckClosesTheLoadingDialog() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        // Every 12796 request now gets the error 查询失败.
        TradeServerHandlers.Handler before = TradeTestSupport.answer("12796", (r, c, s) -> TradeServerRecord.Answer.error("12796", "查询失败"));
        try {
            CashBaoEntryChecker.create().checkSignAndGo(Robolectric.buildActivity(BaseActivity.class).setup().get());
            assertEquals("查询失败", promptText());
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Every dialog shown so far is checked, so a ProgressDialog left open anywhere
                // fails.
                assertFalse("the loading dialog still shows", d instanceof ProgressDialog && d.isShowing());
            }
        } finally {
            StandIns.trade.getHandlers().register("12796", before);
        }
    }

    /**
     * Checks that the set request goes to the market and account of the product whose code the
     * screen was opened on.
     */
    @Test
    public void retainedAmountGoesToTheAccountOfTheCodeOpened() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        // two products, each under its own market and account; the screen is opened on the second one's code
        TradeServerHandlers.Handler list = TradeTestSupport.answer("12300", TradeTestSupport.pages("12300", 2,
                i -> Map.of("1090", "10000" + i, "1042", String.valueOf(i + 1), "1800", "A" + i)));
        // Holds the code, market and account from the 12308 request, joined by slashes.
        final String[] sent = new String[1];
        TradeServerHandlers.Handler set = TradeTestSupport.answer("12308", (r, c, s) -> {
            sent[0] = r.get("1090") + "/" + r.get("1042") + "/" + r.get("1800");
            return new TradeServerRecord.Answer("12308").row(Map.of("1208", "保留金额设置成功")).build();
        });
        try {
            // Opening on 100001 selects the second row, so the request must read 100001/2/A1.
            Intent intent = new Intent().putExtra("id_Mark", 12308).putExtra("name_Mark", "保留金额设置").putExtra("codes", "100001");
            final CashBaoEntrust entrust = Robolectric.buildActivity(CashBaoEntrust.class, intent).setup().get();
            final TableLayoutGroup table = (TableLayoutGroup) entrust.findViewById(R.id.entrustable_tableLayout);
            waitFor("the list", () -> table.getDataModel().size() == 2);
            ((EditText) entrust.findViewById(R.id.AmountEdit)).setText("5000");
            entrust.findViewById(R.id.Button01).performClick();
            confirm();
            assertEquals("保留金额设置成功", promptText());
            assertEquals("100001/2/A1", sent[0]);
        } finally {
            // Both replaced handlers are restored, each to the one saved when it was swapped.
            StandIns.trade.getHandlers().register("12300", list);
            StandIns.trade.getHandlers().register("12308", set);
        }
    }

    /**
     * Checks that setting an amount with no signed product shows the refusal.
     */
    @Test
    public void retainedAmountWithoutAProductShowsTheRefusal() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        TradeServerHandlers.Handler before = TradeTestSupport.answer("12300", TradeTestSupport.pages("12300", 0, i -> Map.of()));
        try {
            Intent intent = new Intent().putExtra("id_Mark", 12308).putExtra("name_Mark", "保留金额设置");
            final CashBaoEntrust entrust = Robolectric.buildActivity(CashBaoEntrust.class, intent).setup().get();
            // With no rows to wait for, the end of loading is seen as the loading dialog closing.
            waitFor("the empty list", () -> !entrust.getLoadingDialog().isShowing());
            ((EditText) entrust.findViewById(R.id.AmountEdit)).setText("5000");
            entrust.findViewById(R.id.Button01).performClick();
            confirm();
            assertEquals("未签约该现金产品", promptText());
        } finally {
            StandIns.trade.getHandlers().register("12300", before);
        }
    }
}
