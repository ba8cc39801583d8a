package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.trade.TradeChecklistMenu;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import stubs.StandIns;
import stubs.TradeServerHandlers;
import stubs.TradeServerRecord;
import stubs.TradeServerState;

/**
 * 适当性管理 (TradeChecklistMenu → AppropriatenessMenu): risk information 12282 (RiskAbilityQuery), the
 * questionnaire 12184/12186 (ApproriatenessTest) that sets the risk level, customer information 12364/12366.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class AppropriatenessScreensTest {

    /**
     * Needs the demo login to succeed first. The row is matched by its text after the "N." prefix,
     * and next() fails unless the screen that tap started is AppropriatenessMenu.
     */
    private static AppropriatenessMenu menu() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        TradeChecklistMenu more = Robolectric.buildActivity(TradeChecklistMenu.class, new Intent().putExtra("type", 0)).setup().get();
        ScreenSteps.clickRow(more, R.id.TradeMenu_ListView, more.getString(R.string.TradeMenu_Appropriateness));
        return ScreenSteps.next(more, AppropriatenessMenu.class);
    }

    /**
     * Each call taps the menu row again and builds the RiskAbilityQuery that this tap started, so
     * it still works after earlier calls on the same menu.
     */
    private static String riskTip(AppropriatenessMenu menu) throws Exception {
        ScreenSteps.clickRow(menu, R.id.FundMenu_ListView, menu.getString(R.string.TradeAppropriatenessMenu_FXXXCX));
        final RiskAbilityQuery query = ScreenSteps.next(menu, RiskAbilityQuery.class);
        // The tip's visibility is the sign that the query's answer has been shown. If it stays
        // hidden, waitFor fails the test after 30 s and reports any prompt on screen.
        ScreenSteps.waitFor("risk tip", () -> query.findViewById(R.id.riskTip).getVisibility() == View.VISIBLE);
        assertEquals(TradeServerState.today(), ((TextView) query.findViewById(R.id.tv_test_date)).getText().toString());
        return ((TextView) query.findViewById(R.id.riskTip)).getText().toString();
    }

    @Test
    public void questionnaireChangesTheRiskLevelShown() throws Exception {
        AppropriatenessMenu menu = menu();
        // The demo customer starts at the 稳健型 level; the questionnaire below changes it.
        assertEquals("您的风险承受能力为稳健型", riskTip(menu));

        // as TechnologyAuthorityActivity opens the questionnaire
        final ApproriatenessTest test = Robolectric.buildActivity(ApproriatenessTest.class,
                new Intent().putExtra("category", 11)).setup().get();
        // The first press of btn fetches the questions, and the list is then awaited until it
        // holds three.
        ScreenSteps.tap(test.findViewById(R.id.btn));
        final ListView list = (ListView) test.findViewById(R.id.listview);
        ScreenSteps.waitFor("questions", () -> list.getAdapter().getCount() == 3);
        for (int i = 0; i < 3; i++) {
            LinearLayout options = (LinearLayout) ScreenSteps.row(list, i).findViewById(R.id.checkviewLL);
            ScreenSteps.tap(options.getChildAt(2 * 3)); // the fourth option (rows and dividers alternate)
        }
        // The second press submits the answers. Two prompts must then be confirmed in this order:
        // the investor confirmation, then the result.
        ScreenSteps.tap(test.findViewById(R.id.btn));
        ScreenSteps.confirm("投资者确认");
        ScreenSteps.confirm("您的风险承受能力为激进型（C5）");
        // Confirming the result closes the questionnaire.
        assertTrue(test.isFinishing());

        Map<String, String> profile = StandIns.trade.getState().login(TradeServerState.DEMO_ACCOUNT, TradeServerState.DEMO_PASSWORD).profile;
        assertEquals("C5", profile.get("1322"));
        // A fresh risk query from the same menu shows the changed level. The static currentLevel
        // keeps the plain level name without its code.
        assertEquals("您的风险承受能力为激进型", riskTip(menu));
        assertEquals("激进型", RiskAbilityQuery.currentLevel);
    }

    /** A question with four options (one '|'-separated field) shows four option rows; the other rows are hidden. */
    @Test
    public void questionShowsOnlyItsOptionRows() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        final ApproriatenessTest test = Robolectric.buildActivity(ApproriatenessTest.class,
                new Intent().putExtra("category", 11)).setup().get();
        ScreenSteps.tap(test.findViewById(R.id.btn));
        final ListView list = (ListView) test.findViewById(R.id.listview);
        ScreenSteps.waitFor("questions", () -> list.getAdapter().getCount() == 3);
        LinearLayout options = (LinearLayout) ScreenSteps.row(list, 0).findViewById(R.id.checkviewLL);
        // Option k sits at child 2k because option rows and dividers alternate. Child 6 is the
        // fourth option and is shown; child 8 is the fifth and is hidden, since this question has
        // four.
        assertEquals(View.VISIBLE, options.getChildAt(2 * 3).getVisibility());
        assertEquals(View.GONE, options.getChildAt(2 * 4).getVisibility());
    }

    @Test
    public void changesTheCustomerInformation() throws Exception {
        AppropriatenessMenu menu = menu();
        ScreenSteps.clickRow(menu, R.id.FundMenu_ListView, menu.getString(R.string.TradeAppropriatenessMenu_KHXXCSXG));
        final CustomerInformation info = ScreenSteps.next(menu, CustomerInformation.class);
        final EditText email = (EditText) info.findViewById(R.id.dzxx_et);
        // The form loads the customer's data by itself, and a non-empty email field is the sign
        // that this data arrived.
        ScreenSteps.waitFor("customer information", () -> email.getText().length() > 0);
        assertEquals(TradeServerState.DEMO_ACCOUNT, ((EditText) info.findViewById(R.id.khh_et)).getText().toString());
        email.setText("new@example.com");
        // Only the email is changed. Pressing xg_bt sends the form, and the success prompt must be
        // confirmed before the screen finishes.
        ScreenSteps.tap(info.findViewById(R.id.xg_bt));
        ScreenSteps.confirm("客户资料修改成功");
        assertTrue(info.isFinishing());
        assertEquals("new@example.com", StandIns.trade.getState().login(TradeServerState.DEMO_ACCOUNT,
                TradeServerState.DEMO_PASSWORD).profile.get("1025"));
    }

    /** A check (22012) answered with step 17 (XwrZxsx) after the flow was released opens nothing and throws nothing. */
    @Test
    public void answerAfterTheFlowIsReleasedOpensNothing() throws Exception {
        AppropriatenessMenu menu = menu();
        // The handler in place is kept so the finally block can put it back. The replacement
        // answers every 22012 with a row whose field 6040 is 17.
        TradeServerHandlers.Handler before = TradeTestSupport.answer("22012",
                (r, c, s) -> new TradeServerRecord.Answer("22012").row(Map.of("1796", "2", "6040", "17")).build());
        try {
            AppropriatenessFlow.getInstance().startFlow(menu, new AppropriatenessFlow.FlowListener() {
                public void onPass(String message) {
                }

                public void onShowMessage(String message) {
                }

                public void initCategory() {
                }
            }, "", null, null, "9", "7", "0");
            // Releasing right after starting leaves the check's answer to come in with no flow
            // waiting for it.
            AppropriatenessFlow.getInstance().release();
            // answered after the check's answer on the same connection
            TradeTestSupport.query(TradeSession.createQuery("12382").put("1863", "2"));
            // Running the main looper lets that late answer be handled before the checks below.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // Nothing may start from the menu once the flow is released.
            assertNull(shadowOf(menu).getNextStartedActivity());
            // the request's handler logs what handleResponse throws
            assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> String.valueOf(l.msg).contains("AppropriatenessFlow.handleResponse")));
        } finally {
            // This runs even when an assertion fails, so later tests get the usual 22012 answer.
            TradeTestSupport.answer("22012", before);
        }
    }
}
