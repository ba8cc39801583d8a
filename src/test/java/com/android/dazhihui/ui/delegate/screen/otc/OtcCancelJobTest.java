/*
 * Drives the OTC cancel, today's-orders, history and funds screens from OtcMenu against the demo
 * trade server. Orders are placed through the query API first, then the screens are opened from
 * the menu and their tables and dialogs polled, because replies arrive after setup. Two tests swap
 * a request handler for a canned answer and put the earlier handler back in finally, so the shared
 * server state other tests see is unchanged. One test uses a fresh account so its 22 orders do not
 * mix with the demo account's. A small helper looks for text anywhere in an activity's window.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.delegate.screen.TradeText;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.StandIns;
import stubs.TradeServerHandlers;
import stubs.TradeServerRecord;
import stubs.TradeServerState;

/**
 * OTC撤单 (OtcMenu -> OtcQuery 12698): a subscription's row (not yet dealt), tapped and confirmed, is cancelled (12700
 * with the row's 1800) and its money comes back, a dealt 申购 is neither offered nor cancelled; OTC资金份额 (OtcCaptialShare) names the funds it shows (11105).
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class OtcCancelJobTest {

    @Test
    public void cancelsASubscriptionThenShowsTheFunds() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        // a 申购 is dealt at once (已成): not offered for cancelling, and its cancel is refused
        String dealt = TradeTestSupport.query(TradeSession.createQuery("12694").put("6002", "000009").put("1040", "100")
                .put("1026", "1").put("2315", "2")).getString(0, "1042");
        // The dealt order's contract number, taken from the first reply row, is sent to cancel
        // directly, and the refusal text proves a dealt 申购 cannot be cancelled.
        assertTrue(TradeTestSupport.query(TradeSession.createQuery("12700").put("1800", dealt).put("2315", "2")).getMessage().contains("已不能撤单"));
        // Read after the dealt purchase and before the waiting one, so cancelling the waiting
        // order must return the balance to exactly this value.
        BigDecimal before = ScreenSteps.demo().available();
        assertTrue(TradeTestSupport.query(TradeSession.createQuery("12694").put("6002", "000001").put("1040", "1000")
                .put("1026", "0").put("2315", "2")).isSuccess());
        OtcMenu menu = Robolectric.buildActivity(OtcMenu.class).setup().get();
        ScreenSteps.clickRow(menu, R.id.FundMenu_ListView, menu.getString(R.string.HZ_OTCCD));
        OtcQuery cancel = ScreenSteps.next(menu, OtcQuery.class);
        final TableLayoutGroup table = (TableLayoutGroup) cancel.findViewById(R.id.entrustable_tableLayout_h);
        // Exactly one row is expected: the waiting subscription is listed, and the dealt order
        // must not be offered.
        ScreenSteps.waitFor("the order", () -> table.getDataModel().size() == 1);
        // Tapping the row opens a confirmation dialog, and only its confirm sends the cancel with
        // that row's contract number.
        ScreenSteps.tapRow(table, 0);
        ScreenSteps.confirm(ScreenSteps.awaitDialog(cancel));
        assertTrue(ScreenSteps.dialogText(cancel, "已撤销").contains("已撤销"));
        // compareTo ignores scale, so 100000 and 100000.00 count as equal; the money must be back
        // in full.
        assertEquals(0, before.compareTo(ScreenSteps.demo().available()));
        // OTC当日委托 (12702) keeps it, cancelled
        ScreenSteps.clickRow(menu, R.id.FundMenu_ListView, menu.getString(R.string.HZ_OTCDRWT));
        final TableLayoutGroup today = (TableLayoutGroup) ScreenSteps.next(menu, OtcQuery.class).findViewById(R.id.entrustable_tableLayout_h);
        // Two rows are expected, the dealt one and the cancelled one, with the cancelled order
        // first because the list is newest first.
        ScreenSteps.waitFor("the cancelled order", () -> today.getDataModel().size() == 2
                && Arrays.asList(today.getDataModel().get(0).values).contains("已撤"));

        ScreenSteps.clickRow(menu, R.id.FundMenu_ListView, menu.getString(R.string.HZ_OTCZJFE));
        final OtcCaptialShare funds = ScreenSteps.next(menu, OtcCaptialShare.class);
        // setScale(2) with no rounding mode throws if the balance has more than two decimals;
        // 100000 becomes "100000.00" to match the screen's text.
        ScreenSteps.waitFor("the funds", () -> shows(funds, "可用资金") && shows(funds, before.setScale(2).toPlainString()));
    }

    @Test
    public void cancelAfterALaterPageReloadsTheFirstPage() throws Exception {
        // the new account, whose orders the other case does not see
        assertTrue(TradeTestSupport.loginDemo(TradeServerState.NEW_ACCOUNT, 0));
        // 22 subscriptions waiting: the list (newest first) takes two pages
        String[] orders = new String[22];
        // The contract numbers are kept in placing order, so orders[21] is the newest and heads
        // the list.
        for (int i = 0; i < orders.length; i++) {
            orders[i] = TradeTestSupport.query(TradeSession.createQuery("12694").put("6002", "000001").put("1040", "100")
                    .put("1026", "0").put("2315", "2")).getString(0, "1042");
        }
        OtcMenu menu = Robolectric.buildActivity(OtcMenu.class).setup().get();
        ScreenSteps.clickRow(menu, R.id.FundMenu_ListView, menu.getString(R.string.HZ_OTCCD));
        OtcQuery cancel = ScreenSteps.next(menu, OtcQuery.class);
        final TableLayoutGroup table = (TableLayoutGroup) cancel.findViewById(R.id.entrustable_tableLayout_h);
        // The first page holds 20 rows, so two of the 22 orders are still unlisted here.
        ScreenSteps.waitFor("the first page", () -> table.getDataModel().size() == 20);
        // Scrolling far past the end makes the table ask for the next page.
        table.scrollContent(0, 100000);
        ScreenSteps.waitFor("the second page", () -> table.getDataModel().size() == 22);
        // the newest cancelled: its answer's 确定 lists the first page again, from the next newest
        ScreenSteps.tapRow(table, 0);
        ScreenSteps.confirm(ScreenSteps.awaitDialog(cancel));
        assertTrue(ScreenSteps.dialogText(cancel, "已撤销").contains(orders[21]));
        // Confirming the cancel answer reloads from the first page, so the previous newest,
        // orders[20], now heads the list instead of a stale row.
        ScreenSteps.confirm(ScreenSteps.dialog(cancel));
        ScreenSteps.waitFor("the list again", () -> table.getDataModel().size() > 0);
        assertTrue(Arrays.asList(table.getDataModel().get(0).values).contains(orders[20]));
    }

    /** A refused OTC历史委托 query (12706) is asked again by the search button. */
    @Test
    public void refusedHistoryQueryAskedAgain() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        // A one-slot array serves as a counter the lambda can change, since captured locals must
        // be effectively final.
        final int[] asked = new int[1];
        // Each 12706 request is refused with a numbered message; the handler returned is the one
        // in place before, kept for restoring.
        TradeServerHandlers.Handler list = TradeTestSupport.answer("12706", (r, c, s) -> TradeServerRecord.Answer.error("12706", "查询失败" + ++asked[0]));
        try {
            OtcMenu menu = Robolectric.buildActivity(OtcMenu.class).setup().get();
            ScreenSteps.clickRow(menu, R.id.FundMenu_ListView, menu.getString(R.string.HZ_OTCLSWT));
            OtcQuery query = ScreenSteps.next(menu, OtcQuery.class);
            // Dismisses the first refusal, which came from the query the screen made on opening.
            ScreenSteps.confirm(ScreenSteps.awaitDialog(query));
            query.findViewById(R.id.historysearch_button1).performClick();
            // A count of 2 shows the search button sent a second request after the refusal.
            ScreenSteps.waitFor("the query asked again", () -> asked[0] == 2);
        } finally {
            // Restores the previous 12706 handler even when an assertion fails, so later tests get
            // the normal answer.
            StandIns.trade.getHandlers().register("12706", list);
        }
    }

    /** A start date picked on the calendar is written yyyyMMdd, a one-digit month and day with their 0. */
    @Test
    public void pickedStartDateHasEightDigits() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        OtcMenu menu = Robolectric.buildActivity(OtcMenu.class).setup().get();
        ScreenSteps.clickRow(menu, R.id.FundMenu_ListView, menu.getString(R.string.HZ_OTCLSWT));
        EditText start = (EditText) ScreenSteps.next(menu, OtcQuery.class).findViewById(R.id.historysearch_et1);
        ScreenSteps.tap(start);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are 0-based, so month 0 is January and 5 January 2024 must read
        // 20240105.
        picker.updateDate(2024, 0, 5);
        ScreenSteps.tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("20240105", start.getText().toString());
    }

    /** OTC当日委托 (12702) whose answer leaves the total unknown (1289 -1) still opens a tapped row's details. */
    @Test
    public void rowOpensItsDetailsWhenTheTotalIsUnknown() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        TradeServerHandlers.Handler list = TradeTestSupport.answer("12702",
                (r, c, s) -> new TradeServerRecord.Answer("12702").put("1289", -1).row(Map.of("1042", "B0001")).build());
        try {
            OtcMenu menu = Robolectric.buildActivity(OtcMenu.class).setup().get();
            ScreenSteps.clickRow(menu, R.id.FundMenu_ListView, menu.getString(R.string.HZ_OTCDRWT));
            OtcQuery query = ScreenSteps.next(menu, OtcQuery.class);
            final TableLayoutGroup table = (TableLayoutGroup) query.findViewById(R.id.entrustable_tableLayout_h);
            ScreenSteps.waitFor("the order", () -> table.getDataModel().size() == 1);
            ScreenSteps.tapRow(table, 0);
            // The details screen receives the row as text in the "str" extra, so finding B0001
            // there shows the tapped row was passed on.
            assertTrue(ScreenSteps.next(query, TradeText.class).getIntent().getStringExtra("str").contains("B0001"));
        } finally {
            StandIns.trade.getHandlers().register("12702", list);
        }
    }

    /**
     * True when any view in the window has text containing the given string, as matched by
     * findViewsWithText with FIND_VIEWS_WITH_TEXT.
     */
    private static boolean shows(Activity a, String text) {
        ArrayList<View> found = new ArrayList<View>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }
}
