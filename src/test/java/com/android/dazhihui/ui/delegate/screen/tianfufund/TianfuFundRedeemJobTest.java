/*
 * Redeems listed-fund shares from the fund menu. The test opens the third menu entry and checks
 * that it starts the entry screen. It types a held code and waits for the redeemable count. It
 * then redeems 300 of 1000 shares, confirms the dialog, and checks the contract-number reply and
 * the 700 left available at the server.
 */
package com.android.dazhihui.ui.delegate.screen.tianfufund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import stubs.StandIns;
import stubs.TradeServerState;

/**
 * 场内基金 赎回 (TianfuFundMenu -> TianfuFundEntrust mark_id 1): name 11102, redeemable shares 12124,
 * the confirmed redemption 12342 holds the shares at the stand-in (the stand-in's held listed security).
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class TianfuFundRedeemJobTest {

    @Test
    public void redeemFromTheMenu() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        // Same customer object the server updates, read after the redemption.
        TradeServerState.Customer c = StandIns.trade.getState().login(TradeServerState.DEMO_ACCOUNT, TradeServerState.DEMO_PASSWORD);
        TianfuFundMenu menu = Robolectric.buildActivity(TianfuFundMenu.class).setup().get();
        ListView list = (ListView) menu.findViewById(R.id.FundMenu_ListView);
        // The adapter's items are numbered from 1 in their text, so index 2 must read "3."
        // followed by the redemption label.
        int item = 2;
        assertEquals("3." + menu.getString(R.string.HZ_HBJJSH), list.getAdapter().getItem(item));
        // performItemClick needs the row's view, taken from the adapter, along with position and
        // id.
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(TianfuFundEntrust.class.getName(), next.getComponent().getClassName());

        TianfuFundEntrust screen = Robolectric.buildActivity(TianfuFundEntrust.class, next).setup().get();
        ((EditText) screen.findViewById(R.id.et_code)).setText("600000");
        EditText redeemable = (EditText) screen.findViewById(R.id.et_ava_count);
        // Its return is not checked here; the assertions after it fail if the answer never came.
        ScreenSteps.waitFor(() -> redeemable.getText().length() > 0);
        assertEquals("浦发银行", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("1000", redeemable.getText().toString());
        ((EditText) screen.findViewById(R.id.et_count)).setText("300");
        screen.findViewById(R.id.btn_confirm).performClick();
        // The confirm button lives in the dialog's own view, not in the activity.
        ScreenSteps.awaitDialog(screen).getDialog().findViewById(R.id.confirm).performClick();
        // Waits for dialog text containing the contract-number wording and returns it, so the
        // assertion message shows the text on failure.
        String answer = ScreenSteps.dialogText(screen, "合同号");
        assertTrue(answer, answer.contains("合同号为：B"));
        // 1000 held minus 300 redeemed leaves 700 available.
        assertEquals(700, c.holdings.get("600000").available);
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }
}
