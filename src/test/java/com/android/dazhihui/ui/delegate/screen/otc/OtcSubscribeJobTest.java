/*
 * Follows a 柜台市场 purchase from OtcMenu, first listing the products on OtcQuery and then ordering
 * on OtcEntrustGuoSheng. Typing a code fills the name, net value and available funds from server
 * replies. The order passes a confirm dialog and then an appropriateness dialog, and only after
 * both is money taken. The customer's state object is read directly to check that exactly the
 * ordered amount leaves the balance. Two helpers click a menu row by its label and find a showing
 * dialog by its text.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.StandIns;
import stubs.TradeServerState;

/** 柜台市场 (OtcMenu -> OtcQuery 12692; OtcMenu -> OtcEntrustGuoSheng 16385: code 12692/12710, appropriateness 22012, order 12694). */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class OtcSubscribeJobTest {

    @Test
    public void productQueryThenSubscribeWithAppropriateness() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        // The server's own customer record is read, so available() reflects changes made by the
        // orders as they happen.
        TradeServerState.Customer customer = StandIns.trade.getState().login(TradeServerState.DEMO_ACCOUNT, TradeServerState.DEMO_PASSWORD);
        BigDecimal before = customer.available();
        OtcMenu menu = Robolectric.buildActivity(OtcMenu.class).setup().get();

        OtcQuery products = Robolectric.buildActivity(OtcQuery.class, pick(menu, R.string.HZ_OTCCPCX)).setup().get();
        final TableLayoutGroup table = (TableLayoutGroup) products.findViewById(R.id.entrustable_tableLayout_h);
        // The product list must hold all four products once the reply arrives.
        assertTrue(waitFor(() -> table.getDataModel().size() == 4));

        Intent toSubscribe = pick(menu, R.string.HZ_OTCRG);
        // The menu row must start the order screen in screen 16385.
        assertEquals(16385, toSubscribe.getIntExtra("screenId", -1));
        final OtcEntrustGuoSheng entrust = Robolectric.buildActivity(OtcEntrustGuoSheng.class, toSubscribe).setup().get();
        ((EditText) entrust.findViewById(R.id.et_code)).setText("000001");
        final EditText funds = (EditText) entrust.findViewById(R.id.et_available_funds);
        // The funds field fills last, after the code lookup replies, so its text marks the form as
        // ready.
        assertTrue(waitFor(() -> funds.getText().length() > 0));
        assertEquals("示例成长混合", ((EditText) entrust.findViewById(R.id.et_name)).getText().toString());
        assertEquals("1.2345", ((EditText) entrust.findViewById(R.id.et_net)).getText().toString());
        assertEquals("100000.00", funds.getText().toString());
        ((EditText) entrust.findViewById(R.id.et_amount)).setText("1000");
        entrust.findViewById(R.id.btn_subscription).performClick();
        // Runs pending main-thread work so the confirm dialog raised by the click exists before it
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // the appropriateness tip of 22012, confirmed
        assertTrue(waitFor(() -> shown("相匹配") != null));
        shown("相匹配").findViewById(R.id.confirm).performClick();
        assertTrue(waitFor(() -> customer.available().compareTo(before) < 0));
        // Exactly 1000 must leave the balance: for example 100000 before becomes 99000.
        assertEquals(0, before.subtract(new BigDecimal("1000")).compareTo(customer.available()));
        assertTrue(waitFor(() -> shown("合同号") != null));
        // The code field is cleared once the contract dialog shows, leaving the form ready for a
        // new order.
        assertEquals("", ((EditText) entrust.findViewById(R.id.et_code)).getText().toString());
    }

    /** Clicks the menu row with this label, as the user does, and returns the Intent it starts. */
    private static Intent pick(OtcMenu menu, int label) {
        ListView list = (ListView) menu.findViewById(R.id.FundMenu_ListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A row matches when its label ends with a dot and then the wanted text; each matching
            // row is clicked, and with no match the result is null.
            if (((String) list.getAdapter().getItem(i)).endsWith("." + menu.getString(label))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        // Returns only the most recent Intent the menu started.
        return shadowOf(menu).getNextStartedActivity();
    }

    /** The shown dialog whose text holds this. */
    private static Dialog shown(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView content = (TextView) d.findViewById(R.id.content);
            // Skips dismissed dialogs and dialogs without a content view; returns the first match,
            // or null when none matches.
            if (d.isShowing() && content != null && content.getText().toString().contains(text)) {
                return d;
            }
        }
        return null;
    }
}
