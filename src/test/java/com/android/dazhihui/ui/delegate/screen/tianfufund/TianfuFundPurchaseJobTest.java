/*
 * Exercises the listed-fund screens reached from the fund menu against the stubbed trade server.
 * One test places a purchase through the appropriateness tip and cancels it, checking that
 * available funds drop by the amount and then return. The other tests replace one server answer
 * with TradeTestSupport.answer inside try/finally. Each finally registers the handler that answer
 * returned, so the replacement lasts only for that test. Between them they check a row opening its
 * details when the total count is unknown, a refused history query being asked again, and the
 * cancel list restarting at its first order after paging.
 */
package com.android.dazhihui.ui.delegate.screen.tianfufund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.delegate.screen.TradeText;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import stubs.StandIns;
import stubs.TradeServerHandlers;
import stubs.TradeServerRecord;
import stubs.TradeServerState;

/**
 * 场内基金 申购 (TianfuFundMenu -> TianfuFundEntrust mark_id 0): funds 11104, name 11102, the appropriateness
 * tip of 22012 confirmed, then the purchase 12342 holds the amount at the stand-in; 撤单 (TianfuFundQuiry 12344
 * with mark_Cancel) lists it, the tapped row confirmed is cancelled (12348) and the amount freed.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class TianfuFundPurchaseJobTest {

    @Test
    public void purchaseThroughTheAppropriatenessCheckThenCancel() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        // Holds the customer record the server changes as orders arrive, so reading c.available()
        // later shows the effect of this screen's orders.
        TradeServerState.Customer c = StandIns.trade.getState().login(TradeServerState.DEMO_ACCOUNT, TradeServerState.DEMO_PASSWORD);
        BigDecimal before = c.available();
        TianfuFundMenu menu = Robolectric.buildActivity(TianfuFundMenu.class).setup().get();
        ScreenSteps.clickItem((ListView) menu.findViewById(R.id.FundMenu_ListView), menu.getString(R.string.HZ_HBJJSG));
        // getNextStartedActivity removes the intent from the queue, so it is kept here both to
        // check the target and to build the screen.
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(TianfuFundEntrust.class.getName(), next.getComponent().getClassName());

        TianfuFundEntrust screen = Robolectric.buildActivity(TianfuFundEntrust.class, next).setup().get();
        final EditText funds = (EditText) screen.findViewById(R.id.et_money);
        final TextView name = (TextView) screen.findViewById(R.id.tv_name);
        ((EditText) screen.findViewById(R.id.et_code)).setText("519800");
        // Typing the code makes the screen ask for funds and name; both must be filled before the
        // assertions read them.
        assertTrue(ScreenSteps.waitFor(() -> funds.getText().length() > 0 && name.getText().toString().trim().length() > 0));
        assertEquals("100000.00", funds.getText().toString());
        assertEquals("场内货币基金", name.getText().toString());
        ((EditText) screen.findViewById(R.id.et_count)).setText("10000");
        screen.findViewById(R.id.btn_confirm).performClick();
        // The first confirm answers the order confirmation; the prompt that follows must be the
        // appropriateness tip, whose own confirm sends the purchase.
        ScreenSteps.confirm();
        assertTrue(ScreenSteps.promptText(), ScreenSteps.promptText().contains("相匹配"));
        ScreenSteps.confirm();
        assertTrue(ScreenSteps.waitFor(() -> String.valueOf(ScreenSteps.promptText()).contains("合同号为：B")));
        // compareTo, not equals, so a scale difference such as 90000 against 90000.00 still counts
        // as equal; 100000.00 less 10000 must be what is now available.
        assertEquals(0, before.subtract(new BigDecimal("10000")).compareTo(c.available()));

        ScreenSteps.clickItem((ListView) menu.findViewById(R.id.FundMenu_ListView), menu.getString(R.string.HZ_CD));
        TianfuFundQuiry cancel = Robolectric.buildActivity(TianfuFundQuiry.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        final TableLayoutGroup table = (TableLayoutGroup) cancel.findViewById(R.id.entrustable_tableLayout_h);
        // Only the one purchase above is open, so the cancel list must show exactly one row.
        assertTrue(ScreenSteps.waitFor(() -> table.getDataModel().size() == 1));
        // Tapping the row and confirming sends the cancel; afterwards the full amount must be free
        // again, equal to before.
        ScreenSteps.tapRow(table, 0);
        ScreenSteps.confirm();
        assertTrue(ScreenSteps.waitFor(() -> String.valueOf(ScreenSteps.promptText()).contains("撤单请求已提交")));
        assertEquals(0, before.compareTo(c.available()));
    }

    /** 当日委托查询 (TianfuFundQuiry 12344, no mark_Cancel) whose answer leaves the total count unknown (1289 -1) still opens a tapped row's details. */
    @Test
    public void rowOpensItsDetailsWhenTheTotalIsUnknown() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        TradeServerHandlers handlers = StandIns.trade.getHandlers();
        // LinkedHashMap keeps the keys in insertion order for the row the answer builds.
        Map<String, String> order = new LinkedHashMap<String, String>();
        order.put("1037", "场内货币基金");
        order.put("1036", "519800");
        order.put("1042", "B0001");
        order.put("1043", "已报");
        // Answers every 12344 with one row and a total of -1; the handler returned is the one to
        // put back.
        TradeServerHandlers.Handler list = TradeTestSupport.answer("12344", (r, c, s) -> new TradeServerRecord.Answer("12344").put("1289", -1).row(order).build());
        try {
            TianfuFundMenu menu = Robolectric.buildActivity(TianfuFundMenu.class).setup().get();
            ScreenSteps.clickItem((ListView) menu.findViewById(R.id.FundMenu_ListView), menu.getString(R.string.HZ_DRWTCX));
            TianfuFundQuiry query = Robolectric.buildActivity(TianfuFundQuiry.class, shadowOf(menu).getNextStartedActivity()).setup().get();
            final TableLayoutGroup table = (TableLayoutGroup) query.findViewById(R.id.entrustable_tableLayout_h);
            assertTrue(ScreenSteps.waitFor(() -> table.getDataModel().size() == 1));
            ScreenSteps.tapRow(table, 0);
            // The tapped row must start TradeText whose str extra contains the row's contract
            // number B0001.
            assertTrue(ScreenSteps.next(query, TradeText.class).getIntent().getStringExtra("str").contains("B0001"));
        } finally {
            handlers.register("12344", list);
        }
    }

    /** A refused 历史委托查询 (12346) is asked again by the query button. */
    @Test
    public void refusedHistoryQueryAskedAgain() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        // One-element array so the lambda can increment the counter; each refusal's text ends in
        // its call number, so successive errors differ.
        final int[] asked = new int[1];
        TradeServerHandlers.Handler list = TradeTestSupport.answer("12346", (r, c, s) -> TradeServerRecord.Answer.error("12346", "查询失败" + ++asked[0]));
        try {
            TianfuFundMenu menu = Robolectric.buildActivity(TianfuFundMenu.class).setup().get();
            ScreenSteps.clickItem((ListView) menu.findViewById(R.id.FundMenu_ListView), menu.getString(R.string.HZ_LSWTCX));
            TianfuFundQuiry query = ScreenSteps.next(menu, TianfuFundQuiry.class);
            // Opening the screen asks once and is refused (asked 1); the error dialog is confirmed
            // before the button is pressed.
            ScreenSteps.confirm(ScreenSteps.awaitDialog(query));
            query.findViewById(R.id.historysearch_button1).performClick();
            // The button's query is the second call, so the wait ends when asked reaches 2.
            ScreenSteps.waitFor("the query asked again", () -> asked[0] == 2);
        } finally {
            StandIns.trade.getHandlers().register("12346", list);
        }
    }

    /** 撤单 after the next page was loaded: the list asked again after the cancel starts at its first order. */
    @Test
    public void cancelAfterTheNextPageListsFromTheFirstOrder() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        TradeServerHandlers handlers = StandIns.trade.getHandlers();
        // Serves 25 orders in pages, numbered B100 upward, so the first order is B100.
        TradeServerHandlers.Handler list = TradeTestSupport.answer("12344", TradeTestSupport.pages("12344", 25,
                i -> Collections.singletonMap("1042", "B" + (100 + i))));
        TradeServerHandlers.Handler cancel = TradeTestSupport.answer("12348",
                (r, c, s) -> new TradeServerRecord.Answer("12348").row(Collections.singletonMap("1208", "撤单请求已提交")).build());
        try {
            TianfuFundMenu menu = Robolectric.buildActivity(TianfuFundMenu.class).setup().get();
            ScreenSteps.clickItem((ListView) menu.findViewById(R.id.FundMenu_ListView), menu.getString(R.string.HZ_CD));
            TianfuFundQuiry screen = ScreenSteps.next(menu, TianfuFundQuiry.class);
            final TableLayoutGroup table = (TableLayoutGroup) screen.findViewById(R.id.entrustable_tableLayout_h);
            // The first page shows 20 of the 25 rows; scrolling far down loads the rest, giving
            // 25.
            assertTrue(ScreenSteps.waitFor(() -> table.getDataModel().size() == 20));
            table.scrollContent(0, 100000);
            assertTrue(ScreenSteps.waitFor(() -> table.getDataModel().size() == 25));
            // The tapped row is cancelled by the stubbed 12348, which always replies with the
            // submitted text.
            ScreenSteps.tapRow(table, 0);
            ScreenSteps.confirm();
            assertTrue(ScreenSteps.waitFor(() -> String.valueOf(ScreenSteps.promptText()).contains("撤单请求已提交")));
            // Confirming the reply makes the list load again; its first row must be B100, the
            // first order, not a row from the second page.
            ScreenSteps.confirm();
            assertTrue(ScreenSteps.waitFor(() -> table.getDataModel().size() > 0));
            assertTrue(Arrays.asList(table.getDataModel().get(0).values).contains("B100"));
        } finally {
            // Both replaced handlers are put back even when an assertion fails.
            handlers.register("12344", list);
            handlers.register("12348", cancel);
        }
    }
}
