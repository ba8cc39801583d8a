/*
 * Exercises the 小微融 pledge-financing screens from XwrTradeMenu on the stub trade server. It checks
 * both what the screens show and the stub's stored customer state. Server answers arrive
 * asynchronously, so each check waits through ScreenSteps.waitFor. The first test chains pledge,
 * additional pledge and repayment against one customer object, so holdings and balance carry over
 * from step to step. The other two tests cover the credit survey and the plain contract query. The
 * private helpers open the next started activity and find the first TableLayoutGroup in a view
 * tree.
 */
package com.android.dazhihui.ui.delegate.screen.xwr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.StandIns;
import stubs.TradeB;
import stubs.TradeServerHandlers;
import stubs.TradeServerRecord;
import stubs.TradeServerState;

/**
 * 小微融 (XwrTradeMenu). 质押融资 (XwrTradeMenu -> product list 12730 -> XwrEntrustZyrz): the product's terms (12730), the pledged
 * stock's name, lendable amount and price (11102, 12750, 12732), the fewest shares for the amount (12750);
 * the first order 12748 brings the agreement (XwrJyxys, commitment XwrKhcn), accepted it is sent again and
 * the stand-in holds the shares and pays the amount; 补充质押 (XwrEntrustBczy: contract picked in 12738, 12748 type 2)
 * pledges more; 购回申请 (XwrEntrustGhsq 12742) of the loan frees them all.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class XwrJobTest {

    @Test
    public void pledgeThroughTheAgreementPledgeMoreThenRepay() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        // Reads the demo customer straight from the stub's state, so the screens' effects on its
        // holdings and balance can be checked directly.
        TradeServerState.Customer c = StandIns.trade.getState().login(TradeServerState.DEMO_ACCOUNT, TradeServerState.DEMO_PASSWORD);
        // The starting balance is kept so the loan can be checked as exactly +2000, and later as a
        // return to this value.
        BigDecimal before = c.balance;
        XwrTradeMenu menu = Robolectric.buildActivity(XwrTradeMenu.class).setup().get();
        ScreenSteps.clickItem((ListView) menu.findViewById(R.id.FundMenu_ListView), menu.getString(R.string.XWRMenu_ZYRZ));
        XwrFragmentActivity products = Robolectric.buildActivity(XwrFragmentActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        final TableLayoutGroup table = table(products.getWindow().getDecorView());
        assertTrue(ScreenSteps.waitFor(() -> table.getDataModel().size() == 1));
        ScreenSteps.tapRow(table, 0);
        // Tapping the only product row raises a prompt naming X00001, and confirming it starts the
        // entrust screen with that code.
        assertTrue(ScreenSteps.promptText(), ScreenSteps.promptText().contains("X00001"));
        ScreenSteps.confirm();
        Intent next = shadowOf(products).getNextStartedActivity();
        assertEquals("X00001", next.getStringExtra("code"));

        // The controller is kept, not just the activity, so the entrust screen can be paused and
        // resumed after the agreement closes.
        ActivityController<XwrFragmentActivity> controller = Robolectric.buildActivity(XwrFragmentActivity.class, next).setup();
        final XwrFragmentActivity entrust = controller.get();
        final EditText price = (EditText) entrust.findViewById(R.id.et_zsj);
        final EditText shares = (EditText) entrust.findViewById(R.id.et_zysl);
        ((EditText) entrust.findViewById(R.id.et_code)).setText("600000");
        // Typing the code starts the lookups that fill the name, the lendable amount and the
        // price. The price field filling is taken as the sign that the answers have arrived.
        assertTrue(ScreenSteps.waitFor(() -> price.getText().length() > 0));
        assertEquals("浦发银行", ((TextView) entrust.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("500000.00", ((EditText) entrust.findViewById(R.id.et_krje)).getText().toString());
        assertEquals("3.710", price.getText().toString());
        ((EditText) entrust.findViewById(R.id.et_rzje)).setText("2000");
        // Entering 2000 as the amount makes the screen fetch the fewest shares needed, which comes
        // back as 600.
        assertTrue(ScreenSteps.waitFor(() -> shares.getText().length() > 0));
        assertEquals("600", shares.getText().toString());
        // This first order is answered with the agreement rather than an acceptance, so the
        // agreement screen opens next.
        entrust.findViewById(R.id.btn_oprate).performClick();

        Activity agreement = open(entrust, XwrJyxys.class);
        assertTrue(((TextView) agreement.findViewById(R.id.tv_wb)).getText().toString().startsWith("小微融交易协议"));
        agreement.findViewById(R.id.tv_khcn).performClick();
        Activity commitment = Robolectric.buildActivity(XwrKhcn.class, shadowOf(agreement).getNextStartedActivity()).setup().get();
        assertTrue(((TextView) commitment.findViewById(R.id.tv_khcn)).getText().toString().startsWith("客户承诺"));
        ((CheckBox) agreement.findViewById(R.id.cb)).setChecked(true);
        // The box is ticked before 同意 is pressed, and the agreement screen then finishes. The
        // order only completes after the entrust screen is paused and resumed.
        agreement.findViewById(R.id.btn_agree).performClick();
        assertTrue(agreement.isFinishing());
        controller.pause().resume();
        assertTrue(ScreenSteps.waitFor(() -> String.valueOf(ScreenSteps.promptText()).contains("质押融资委托成功")));
        // 600 of the 600000 shares are now pledged, leaving 400 available, and the balance has
        // grown by the 2000 lent.
        assertEquals(400, c.holdings.get("600000").available);
        assertEquals(0, before.add(new BigDecimal("2000")).compareTo(c.balance));

        // 补充质押: the contract picked in the contract list (12738), 100 more shares pledged (12748 type 2)
        ScreenSteps.clickItem((ListView) menu.findViewById(R.id.FundMenu_ListView), menu.getString(R.string.XWRMenu_BCZY));
        ActivityController<XwrFragmentActivity> more = Robolectric.buildActivity(XwrFragmentActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup();
        // The contract is chosen on a separate list screen. Tapping its only row must close that
        // list, so the choice reaches the pledge screen on resume.
        ScreenSteps.press(more.get().getWindow().getDecorView(), "选择融资合约");
        XwrFragmentActivity contracts = Robolectric.buildActivity(XwrFragmentActivity.class,
                shadowOf(more.get()).getNextStartedActivity()).setup().get();
        final TableLayoutGroup loans = table(contracts.getWindow().getDecorView());
        assertTrue(ScreenSteps.waitFor(() -> loans.getDataModel().size() == 1));
        ScreenSteps.tapRow(loans, 0);
        assertTrue(contracts.isFinishing());
        more.pause().resume();
        // The form's EditTexts are taken in layout order: the stock code first, then the share
        // count.
        List<EditText> pledge = ScreenSteps.edits(more.get().getWindow().getDecorView());
        pledge.get(0).setText("600000");
        pledge.get(1).setText("100");
        ScreenSteps.press(more.get().getWindow().getDecorView(), "补充质押");
        ScreenSteps.confirm();
        assertTrue(ScreenSteps.waitFor(() -> String.valueOf(ScreenSteps.promptText()).contains("补充质押已受理")));
        // 100 more shares are pledged, so 400 - 100 = 300 remain available.
        assertEquals(300, c.holdings.get("600000").available);

        // 购回申请 (12742) of the whole loan: the funds pay it back and the shares are free again
        List<Map<String, String>> recorded = TradeB.recorded(TradeServerState.DEMO_ACCOUNT, "xwr");
        // The contract number is read from the last recorded xwr request, under key 1042, and
        // typed into the repayment form.
        String contract = recorded.get(recorded.size() - 1).get("1042");
        ScreenSteps.clickItem((ListView) menu.findViewById(R.id.FundMenu_ListView), menu.getString(R.string.XWRMenu_GHSQ));
        XwrFragmentActivity repay = Robolectric.buildActivity(XwrFragmentActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        List<EditText> form = ScreenSteps.edits(repay.getWindow().getDecorView());
        form.get(0).setText(contract);
        form.get(1).setText("2000");
        ScreenSteps.press(repay.getWindow().getDecorView(), "购回申请");
        ScreenSteps.confirm();
        assertTrue(ScreenSteps.waitFor(() -> String.valueOf(ScreenSteps.promptText()).contains("购回申请已受理")));
        // Repaying the whole 2000 frees all 700 pledged shares (300 + 700 = 1000) and brings the
        // balance back to its start.
        assertEquals(1000, c.holdings.get("600000").available);
        assertEquals(0, before.compareTo(c.balance));
    }

    /** 专项授信 (XwrTradeMenu -> XwrZxsx type 2): questions 12756 answered, 12758 gives the credit coefficient, then the agreement sign. */
    @Test
    public void creditAuthorisationFromTheMenu() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        XwrTradeMenu menu = Robolectric.buildActivity(XwrTradeMenu.class).setup().get();
        ScreenSteps.clickItem((ListView) menu.findViewById(R.id.FundMenu_ListView), menu.getString(R.string.XWRMenu_ZXSX));
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(2, next.getIntExtra("type", 0));
        XwrZxsx survey = Robolectric.buildActivity(XwrZxsx.class, next).setup().get();
        final TextView question = (TextView) survey.findViewById(R.id.title_content);
        // The answer options are the children of the first child of the ll container, so option n
        // is child n - 1.
        ViewGroup options = (ViewGroup) ((ViewGroup) survey.findViewById(R.id.ll)).getChildAt(0);
        assertTrue(ScreenSteps.waitFor(() -> question.getText().length() > 0));
        // Answers three questions with options 4, 3 and 4, pressing Next after each. The last Next
        // must lead to the coefficient prompt.
        for (int option : new int[]{4, 3, 4}) {
            options.getChildAt(option - 1).performClick();
            survey.findViewById(R.id.btnNext).performClick();
        }
        assertTrue(ScreenSteps.waitFor(() -> String.valueOf(ScreenSteps.promptText()).contains("授信系数为0.91")));
        ScreenSteps.confirm();
        Intent sign = shadowOf(survey).getNextStartedActivity();
        assertEquals(12376, sign.getIntExtra("id_Mark", 0));
        assertTrue(sign.getBooleanExtra("isxwrsign", false));
        // The 12764 query is made directly rather than through a screen, and its first row must
        // hold 111 under 1739.
        assertEquals("111", TradeTestSupport.query(TradeSession.createQuery("12764")).getString(0, "1739"));
    }

    /** 融资合约查询 from the menu (12738 without gotoFlag) is a plain list: a tapped row leaves it open. */
    @Test
    public void contractQueryFromTheMenuStaysOpenOnATap() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        // Swaps in a 12738 handler that returns one contract row C0001. The old handler is kept so
        // the finally block can register it again for later tests.
        TradeServerHandlers.Handler before = TradeTestSupport.answer("12738",
                (r, c, s) -> new TradeServerRecord.Answer("12738").row(Collections.singletonMap("1878", "C0001")).build());
        try {
            XwrTradeMenu menu = Robolectric.buildActivity(XwrTradeMenu.class).setup().get();
            ScreenSteps.clickItem((ListView) menu.findViewById(R.id.FundMenu_ListView), menu.getString(R.string.XWRMenu_RZHYCX));
            XwrFragmentActivity contracts = ScreenSteps.next(menu, XwrFragmentActivity.class);
            final TableLayoutGroup loans = table(contracts.getWindow().getDecorView());
            assertTrue(ScreenSteps.waitFor(() -> loans.getDataModel().size() == 1));
            ScreenSteps.tapRow(loans, 0);
            // Opened from the menu, the list must stay open when a row is tapped, unlike the pick
            // made from the additional-pledge screen.
            assertFalse(contracts.isFinishing());
        } finally {
            StandIns.trade.getHandlers().register("12738", before);
        }
    }

    /** Waits for the screen to start an activity of this class and builds it with that Intent. */
    private static Activity open(Activity from, Class<? extends Activity> cls) throws Exception {
        // A one-element array lets the lambda keep the Intent it polled for. The class check runs
        // only once that Intent is non-null, and it must name cls before the activity is built.
        final Intent[] started = new Intent[1];
        assertTrue(ScreenSteps.waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null));
        assertEquals(cls.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(cls, started[0]).setup().get();
    }

    /**
     * Searches the view tree depth-first for the first TableLayoutGroup. The instanceof test in
     * the loop condition makes a leaf view end the loop at once, and null comes back when no table
     * is found.
     */
    private static TableLayoutGroup table(View v) {
        if (v instanceof TableLayoutGroup) {
            return (TableLayoutGroup) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TableLayoutGroup t = table(((ViewGroup) v).getChildAt(i));
            if (t != null) {
                return t;
            }
        }
        return null;
    }
}
