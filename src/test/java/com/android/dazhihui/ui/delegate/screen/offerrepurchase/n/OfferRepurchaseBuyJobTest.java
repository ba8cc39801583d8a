/*
 * Each flow starts with start(), which logs in, keeps the account's state object and builds
 * OfferRepurchaseMain; the helpers then drive the screens in order. buy() taps the first product
 * with synthetic touches and completes the entrust dialog, holdings() opens the holdings list, and
 * holding() reads the account's recorded repo orders by contract number. The fields customer and
 * main are set by start() and used by the helpers, so start() must run first, directly or through
 * continuation(). Activities started from main are read with getNextStartedActivity, which
 * consumes intents in order, so some paths skip unrelated intents in a loop.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.model.HoldRecord;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.StandIns;
import stubs.TradeB;
import stubs.TradeServerState;

/**
 * 报价回购 (OfferRepurchaseMain 12190 -> OfferRepurchaseEntrustActivity 12328/12192 -> holdings 12410, whose row
 * opens early termination 12200 and continuation 12196).
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class OfferRepurchaseBuyJobTest {
    /**
     * Set by start(); its available funds are what the money checks compare.
     */
    private TradeServerState.Customer customer;
    /**
     * Set by start(); every later screen is started from this home, and its started intents are
     * read from its shadow.
     */
    private OfferRepurchaseMain main;

    @Test
    public void buyThenHoldingsShowIt() throws Exception {
        BigDecimal before = start();
        String no = buy("10000");
        // A buy of 10000 lowers the funds by exactly 10000; compareTo ignores scale.
        assertEquals(0, before.subtract(new BigDecimal("10000")).compareTo(customer.available()));
        Map<String, String> held = holding(no);
        assertEquals("205001", held.get("1036"));
        // The amount 10000 is recorded under "1044" with two decimals.
        assertEquals("10000.00", held.get("1044"));
        ListView list = holdings();
        // The holdings row's "1042" equals the contract number buy() returned.
        assertEquals(no, ((HoldRecord) list.getAdapter().getItem(0)).getData().get("1042"));
    }

    @Test
    public void holdingsShowEachRowItsOwnProfit() throws Exception {
        start();
        String large = buy("10000");
        // Without this dismissal the first answer would still be showing, so the second buy's
        // shown("合同号为") would pass at once and read the old dialog.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        String small = buy("5000");
        ListView list = holdings();
        // 2.80% for 7 days: 10000 earns 5.37, 5000 earns 2.68
        assertEquals("+5.37", remark(list, large));
        assertEquals("+2.68", remark(list, small));
    }

    @Test
    public void earlyTerminationReturnsTheFunds() throws Exception {
        BigDecimal before = start();
        String no = buy("5000");
        ListView list = holdings();
        assertEquals(no, ((HoldRecord) list.getAdapter().getItem(0)).getData().get("1042"));
        // offer_ll in a freshly built row starts the early-termination screen; the loop skips
        // other intents, and if none matches toAdvance ends null and the next line fails.
        list.getAdapter().getView(0, null, list).findViewById(R.id.offer_ll).performClick();
        Intent toAdvance = shadowOf(main).getNextStartedActivity();
        while (toAdvance != null && !OfferRepurchaseAdvanceActivity.class.getName().equals(toAdvance.getComponent().getClassName())) {
            toAdvance = shadowOf(main).getNextStartedActivity();
        }
        // The contract number travels to the advance screen in the "tradeid" extra.
        assertEquals(no, toAdvance.getStringExtra("tradeid"));
        OfferRepurchaseAdvanceActivity advance = Robolectric.buildActivity(OfferRepurchaseAdvanceActivity.class, toAdvance).setup().get();
        advance.findViewById(R.id.confirm_btn).performClick();
        // Idling lets the confirm dialog show, so getLatestDialog returns it.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertTrue(waitFor(() -> shown("赎回成功")));
        // Terminated, the order's "1043" reads 已购回 and the funds are back to before: 5000 out,
        // then 5000 in.
        assertEquals("已购回", holding(no).get("1043"));
        assertEquals(0, before.compareTo(customer.available()));
    }

    @Test
    public void continuationSwitchesOff() throws Exception {
        start();
        String no = buy("3000");
        // The fresh buy records "1688" as "1"; after the switch-off it must read "0".
        assertEquals("1", holding(no).get("1688"));
        ListView list = holdings();
        assertEquals(no, ((HoldRecord) list.getAdapter().getItem(0)).getData().get("1042"));
        list.getAdapter().getView(0, null, list).findViewById(R.id.continue_ll).performClick();
        Intent toContinue = shadowOf(main).getNextStartedActivity();
        // Same skip loop as the advance path, here for the continuation screen.
        while (toContinue != null && !OfferrepurchaseContinueActivity.class.getName().equals(toContinue.getComponent().getClassName())) {
            toContinue = shadowOf(main).getNextStartedActivity();
        }
        OfferrepurchaseContinueActivity cont = Robolectric.buildActivity(OfferrepurchaseContinueActivity.class, toContinue).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        cont.findViewById(R.id.send_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertTrue(waitFor(() -> shown("已终止续做")));
        assertEquals("0", holding(no).get("1688"));
    }

    @Test
    public void continuationEndDateOpensThePicker() throws Exception {
        OfferrepurchaseContinueActivity cont = continuation();
        cont.findViewById(R.id.select_date_rl).performClick();
        // The end-date click must have shown a popup window, which the application shadow records
        // as its latest.
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(picker != null && picker.isShowing());
    }

    /** A picked April date, moved a year on: the minimum date's April shows its 30 days, the wheel's end is the 30th. */
    @Test
    public void continuationEndDateKeepsAprilToThirtyDays() throws Exception {
        OfferrepurchaseContinueActivity cont = continuation();
        // Five years and three months on, with the day wheel untouched, the picked date must end
        // in -4-1.
        String first = pick(cont, 5, 3, 0);
        assertTrue(first, first.endsWith("-4-1"));
        // From that date, one year on and 40 day items: April has only 30, so the day wheel stops
        // at its end. A first result of Y-4-1 must become (Y+1)-4-30.
        assertEquals((Integer.parseInt(first.split("-")[0]) + 1) + "-4-30", pick(cont, 1, 0, 40));
    }

    /** 续做 lists the day's buy as a position; 撤单's 申报撤单 lists it as an order, whose withdrawal returns the funds. */
    @Test
    public void continueAndCancelListTheBuy() throws Exception {
        BigDecimal before = start();
        String no = buy("4000");
        // The home is main's first fragment; its shortcuts start the 续做 and cancel screens.
        OfferRepurchaseMainFragment home = (OfferRepurchaseMainFragment) fragment(main);
        home.getView().findViewById(R.id.ll_sequel).performClick();
        OfferrepurchaseContinueActivity cont = Robolectric.buildActivity(OfferrepurchaseContinueActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        final ListView positions = (ListView) cont.findViewById(R.id.hold_list);
        assertTrue(waitFor(() -> positions.getAdapter().getCount() > 0));
        // Positions are maps here, not HoldRecords; "1042" still carries the contract number.
        assertEquals(no, ((Map<?, ?>) positions.getAdapter().getItem(0)).get("1042"));

        home.getView().findViewById(R.id.ll_cancel).performClick();
        OfferRepurchaseTabCancelActivity cancel = Robolectric.buildActivity(OfferRepurchaseTabCancelActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The cancel screen's orders sit in its first fragment's table.
        final TableLayoutGroup orders = (TableLayoutGroup) fragment(cancel).getView().findViewById(R.id.tableLayout);
        assertTrue(waitFor(() -> orders.getDataModel().size() > 0));
        assertTrue(java.util.Arrays.asList(orders.getDataModel().get(0).values).contains(no));
        // Tapping row 0 opens the withdrawal confirm dialog, shown after the idle.
        ScreenSteps.tapRow(orders, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertTrue(waitFor(() -> shown("元已退回")));
        // Withdrawn, the order's "1043" reads 已撤 and the 4000 is back, leaving the funds at
        // before.
        assertEquals("已撤", holding(no).get("1043"));
        assertEquals(0, before.compareTo(customer.available()));
    }

    /** Logs in, opens the repo home as the status check does; the funds before. */
    private BigDecimal start() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        // The account's state object for the demo credentials lets funds and records be read
        // without going through the screens.
        customer = StandIns.trade.getState().login(TradeServerState.DEMO_ACCOUNT, TradeServerState.DEMO_PASSWORD);
        // The home gets only name_Mark in its intent.
        Intent intent = new Intent().putExtra("name_Mark", "报价回购");
        main = Robolectric.buildActivity(OfferRepurchaseMain.class, intent).setup().get();
        return customer.available();
    }

    /** Taps the first product of the home list, enters the amount, confirms; the contract number shown. */
    private String buy(String amount) throws Exception {
        OfferRepurchaseMainFragment home = (OfferRepurchaseMainFragment) fragment(main);
        final TableLayoutGroup table = (TableLayoutGroup) home.getView().findViewById(R.id.tableLayout);
        // Two products must be listed before the tap, or the touch could land on an empty table.
        assertTrue(waitFor(() -> table.getDataModel().size() == 2));
        // The touch point is 54 dp down the table, used here as a point inside the first product
        // row; at density 2 that is 108 px.
        float y = table.getResources().getDisplayMetrics().density * (30 + 24);
        long t = SystemClock.uptimeMillis();
        // DOWN then UP at the same point 20 ms apart form a tap that the table's own onTouchEvent
        // turns into starting the entrust screen.
        table.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        table.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, y, 0));
        OfferRepurchaseEntrustActivity entrust = Robolectric.buildActivity(OfferRepurchaseEntrustActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        final TextView funds = (TextView) entrust.findViewById(R.id.kyye_tv);
        // The amount is typed only after the funds field is filled, so the screen's data has
        // loaded.
        assertTrue(waitFor(() -> funds.getText().length() > 0));
        ((EditText) entrust.findViewById(R.id.entrust_et)).setText(amount);
        entrust.findViewById(R.id.confirm_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertTrue(waitFor(() -> shown("合同号为")));
        String text = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString();
        // Returns what follows the first full-width colon, trimmed: "合同号为：X" gives "X"; with no
        // colon, indexOf gives -1 and the whole text comes back.
        return text.substring(text.indexOf("：") + 1).trim();
    }

    /** The holdings screen the home's 持仓 shortcut opens, loaded. */
    private ListView holdings() throws Exception {
        OfferRepurchaseMainFragment home = (OfferRepurchaseMainFragment) fragment(main);
        // The 持仓 shortcut starts the holdings activity, built next from main's started intent.
        home.getView().findViewById(R.id.ll_holding).performClick();
        OfferRepurchaseFragmentActivity screen = Robolectric.buildActivity(OfferRepurchaseFragmentActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) fragment(screen).getView().findViewById(R.id.lvHold);
        // At least one held row is required before the list is returned.
        assertTrue(waitFor(() -> list.getAdapter().getCount() > 0));
        return list;
    }

    /** Buys, then opens 续做 for the position and its change of end date. */
    private OfferrepurchaseContinueActivity continuation() throws Exception {
        // continuation() runs start() itself, so callers do not.
        start();
        buy("3000");
        ListView list = holdings();
        list.getAdapter().getView(0, null, list).findViewById(R.id.continue_ll).performClick();
        Intent toContinue = shadowOf(main).getNextStartedActivity();
        while (toContinue != null && !OfferrepurchaseContinueActivity.class.getName().equals(toContinue.getComponent().getClassName())) {
            toContinue = shadowOf(main).getNextStartedActivity();
        }
        OfferrepurchaseContinueActivity cont = Robolectric.buildActivity(OfferrepurchaseContinueActivity.class, toContinue).setup().get();
        // Opens the end-date change; the idle lets its views appear before pick() clicks
        // select_date_rl.
        cont.findViewById(R.id.modify_continue_rl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return cont;
    }

    /** Opens 续做's date picker, turns its year, month and day wheels on by so many items, presses OK; the date shown. */
    private static String pick(OfferrepurchaseContinueActivity cont, int years, int months, int days) {
        cont.findViewById(R.id.select_date_rl).performClick();
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        int[] wheels = {R.id.loopView1, R.id.loopView2, R.id.loopView3};
        int[] steps = {years, months, days};
        // One wheel item is taken as 16 sp times 2.4: at a scale of 1 that is 38.4 px, so three
        // items mean a 115.2 px drag.
        float item = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, cont.getResources().getDisplayMetrics()) * 2.4f;
        for (int i = 0; i < 3; i++) {
            // A zero step leaves that wheel untouched, so it keeps its current value.
            if (steps[i] > 0) {
                View wheel = picker.findViewById(wheels[i]);
                long t = SystemClock.uptimeMillis();
                // Each drag starts at y 1000 and moves up by steps x item; moving up turns the
                // wheel forward.
                wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 1000, 0));
                wheel.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 1000 - steps[i] * item, 0));
                wheel.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 1000 - steps[i] * item, 0));
            }
        }
        picker.findViewById(R.id.btnOK).performClick();
        // 600 ms of main-looper time pass before the shown date is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        return ((TextView) cont.findViewById(R.id.order_date_tv)).getText().toString();
    }

    /**
     * Builds each matching row through getView and returns its tv_date text; with no row for the
     * contract number it throws AssertionError.
     */
    private static String remark(ListView list, String no) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (no.equals(((HoldRecord) list.getAdapter().getItem(i)).getData().get("1042"))) {
                return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_date)).getText().toString();
            }
        }
        throw new AssertionError("no row " + no);
    }

    /**
     * Scans the demo account's recorded "repo" orders and returns the first whose "1042" matches;
     * it throws AssertionError when none does.
     */
    private Map<String, String> holding(String no) {
        for (Map<String, String> o : TradeB.recorded(TradeServerState.DEMO_ACCOUNT, "repo")) {
            if (no.equals(o.get("1042"))) {
                return o;
            }
        }
        throw new AssertionError("no holding " + no);
    }

    /**
     * The first fragment of the activity's support manager; with none, get(0) throws.
     */
    private static Fragment fragment(FragmentActivity a) {
        return a.getSupportFragmentManager().getFragments().get(0);
    }

    /**
     * True if any dialog is still showing and its content view contains the text; dialogs without
     * R.id.content are skipped.
     */
    private static boolean shown(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView content = (TextView) d.findViewById(R.id.content);
            if (d.isShowing() && content != null && content.getText().toString().contains(text)) {
                return true;
            }
        }
        return false;
    }
}
