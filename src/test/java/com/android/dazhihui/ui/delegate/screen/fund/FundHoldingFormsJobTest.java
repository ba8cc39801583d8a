/*
 * Tests the dividend-mode and fund-conversion forms reached through the holdings list of the
 * open-end fund menu. Before each test, setup logs in, sends a 12694 request for fund 000009 and
 * builds a fresh menu. A helper clicks a menu entry, builds the holdings screen from the menu's
 * started intent, waits for rows, taps the first one and returns the intent that the tap started.
 * The tests build the form from that intent, type codes, wait for the async lookups to fill the
 * fields and then check the server state or a fresh 12696 holding query.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.clickItem;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.confirm;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.promptText;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.tapRow;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.concurrent.Callable;

import stubs.StandIns;
import stubs.TradeServerState;

/**
 * The open-end fund menu's forms on a held fund: 分红方式 and 基金转换 list the holdings (12696); a tapped
 * fund opens the form (FundDividendOld, FundTransferOld), which looks the typed fund up (12692) and, once
 * confirmed, changes the dividend mode (12868) or converts shares into another fund of the company (12866).
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class FundHoldingFormsJobTest {
    private FundMenu menu;

    @Before
    public void holdFund() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        // The request must succeed, so the holdings list has the 000009 row that the helper taps.
        assertTrue(TradeTestSupport.query(TradeSession.createQuery("12694").put("6002", "000009").put("1040", "1000")
                .put("1026", "1").put("2315", "2")).isSuccess());
        menu = Robolectric.buildActivity(FundMenu.class).setup().get();
    }

    /** Picks the menu item, waits for the holdings list and taps the first held fund (000009); returns the form's Intent. */
    private Intent openFormFromHoldings(int item) throws Exception {
        clickItem((ListView) menu.findViewById(R.id.FundMenu_ListView), menu.getString(item));
        // The holdings screen is built by hand from the intent the menu started, because
        // Robolectric does not launch it.
        Activity list = Robolectric.buildActivity(FundFragmentActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        final TableLayoutGroup table = (TableLayoutGroup) list.findViewById(R.id.tableLayout);
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return table.getDataModel().size() > 0;
            }
        }));
        tapRow(table, 0);
        // The form is not built here; callers check its class and then build it from this intent.
        return shadowOf(list).getNextStartedActivity();
    }

    /**
     * Fields fill only when the lookup reply arrives, so this fails the test if the field stays
     * empty.
     */
    private static void waitForText(final EditText edit) throws Exception {
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return edit.getText().length() > 0;
            }
        }));
    }

    @Test
    public void dividendModeChanged() throws Exception {
        Intent next = openFormFromHoldings(R.string.HZ_FHFS);
        assertEquals(FundDividendOld.class.getName(), next.getComponent().getClassName());
        FundDividendOld form = Robolectric.buildActivity(FundDividendOld.class, next).setup().get();
        ((EditText) form.findViewById(R.id.fe_tx1)).setText("000009");
        // fe_tx2 fills after the 12692 lookup for the typed code answers.
        waitForText((EditText) form.findViewById(R.id.fe_tx2));
        ((Spinner) form.findViewById(R.id.fe_spinner3)).setSelection(1);
        ScreenSteps.tap(form.findViewById(R.id.fe_btn));
        // The confirmation dialog must name the fund; accepting it sends the change.
        confirm("基金名称：示例货币A");
        assertEquals("分红方式修改成功", promptText());
        // The customer is fetched again from the server state to read the stored profile.
        TradeServerState.Customer demo = StandIns.trade.getState().login(TradeServerState.DEMO_ACCOUNT, TradeServerState.DEMO_PASSWORD);
        // The spinner's position 1 must be stored as "1" under the fund's dividend key.
        assertEquals("1", demo.profile.get("fund.dividend.000009"));
    }

    @Test
    public void sharesConvertedIntoAnotherFund() throws Exception {
        Intent next = openFormFromHoldings(R.string.HZ_JJZH);
        assertEquals(FundTransferOld.class.getName(), next.getComponent().getClassName());
        FundTransferOld form = Robolectric.buildActivity(FundTransferOld.class, next).setup().get();
        ((EditText) form.findViewById(R.id.fe_tx1)).setText("000009");
        waitForText((EditText) form.findViewById(R.id.fe_tx6));
        // The held shares are read from the form after the out-fund lookup fills fe_tx6.
        BigDecimal held = new BigDecimal(((EditText) form.findViewById(R.id.fe_tx6)).getText().toString());
        ((EditText) form.findViewById(R.id.fe_tx4)).setText("000001");
        // fe_tx5 fills once the in-fund code 000001 has been looked up.
        waitForText((EditText) form.findViewById(R.id.fe_tx5));
        ((EditText) form.findViewById(R.id.fe_tx7)).setText("400");
        ScreenSteps.tap(form.findViewById(R.id.fe_btn));
        confirm("转出基金名称：示例货币A");
        // The result prompt doubles as the failure message and must start with "F".
        assertTrue(promptText(), promptText().startsWith("F"));
        QueryResult out = TradeTestSupport.query(TradeSession.createQuery("12696").put("6002", "000009"));
        // The out fund's 1098 field must be exactly the held shares minus the 400 converted.
        assertEquals(0, held.subtract(new BigDecimal("400")).compareTo(new BigDecimal(out.getString(0, "1098"))));
        // The in fund's 1098 field must read "324.01" after the conversion.
        assertEquals("324.01", TradeTestSupport.query(TradeSession.createQuery("12696").put("6002", "000001")).getString(0, "1098"));
    }

    @Test
    public void outBalanceIsTheOutFundsWhenTheInCodeIsTypedBeforeTheReply() throws Exception {
        // Both codes are typed before any reply, so the first lookup answer may arrive after the
        // in-fund code is set.
        FundTransferOld form = Robolectric.buildActivity(FundTransferOld.class, openFormFromHoldings(R.string.HZ_JJZH)).setup().get();
        ((EditText) form.findViewById(R.id.fe_tx1)).setText("000009");
        ((EditText) form.findViewById(R.id.fe_tx4)).setText("000001");
        waitForText((EditText) form.findViewById(R.id.fe_tx6));
        QueryResult out = TradeTestSupport.query(TradeSession.createQuery("12696").put("6002", "000009"));
        // fe_tx6 must show the out fund's 1098 value, not one taken from the in fund.
        assertEquals(out.getString(0, "1098"), ((EditText) form.findViewById(R.id.fe_tx6)).getText().toString());
    }
}
