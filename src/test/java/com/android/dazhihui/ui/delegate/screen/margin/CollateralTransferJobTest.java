/*
 * Walks the collateral-transfer flow on the stub trade server with two customer records: the
 * credit account 200001, logged in through the app, and the ordinary demo account whose holding of
 * 600000 feeds the transfer. The credit page fragment is attached to a bare BaseActivity, its menu
 * item is clicked through clickMenu, and each next screen is picked up with ScreenSteps.next.
 * Quantities are asserted straight on the two server-side holdings, first with 300 shares moved
 * in, then with 100 moved back out.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.screen.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import stubs.StandIns;
import stubs.TradeServerState;

/**
 * 担保品划转 from the credit-account page (MarginMenuMainFragmentNew): MarColVerify checks the ordinary account
 * and its password (12018), refusing a wrong one; then MarginColScreen moves shares of the ordinary account's
 * holding into the credit account's (12164), and with 划出 chosen some of them back.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class CollateralTransferJobTest {

    /** Clicks the credit page's menu item with this label, as a finger would. */
    private static void clickMenu(View view, String label) {
        // ListView is tested before ViewGroup because a ListView is itself a ViewGroup; in the
        // other order the search would walk its child views instead of its adapter items.
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Each row is built fresh from the adapter, so items not on screen are found too,
                // and the label is read from the row's R.id.tv text.
                View row = list.getAdapter().getView(i, null, list);
                TextView text = (TextView) row.findViewById(R.id.tv);
                if (text != null && label.equals(text.getText().toString())) {
                    list.performItemClick(row, i, i);
                    // Runs what the click posted to the main looper, so its effects are done
                    // before the caller goes on.
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickMenu(((ViewGroup) view).getChildAt(i), label);
            }
        }
    }

    @Test
    public void verifiedOrdinaryAccountMovesSharesIntoTheCreditAccountAndBack() throws Exception {
        assertTrue(TradeTestSupport.loginDemo("200001", 1));
        TradeServerState.Customer credit = StandIns.trade.getState().login("200001", TradeServerState.DEMO_PASSWORD);
        TradeServerState.Customer ordinary = ScreenSteps.demo();
        // Read before any transfer, so later checks are relative: 300 in leaves held - 300, and
        // 100 back leaves held - 200.
        long held = ordinary.holdings.get("600000").quantity;
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        MarginMenuMainFragmentNew main = new MarginMenuMainFragmentNew();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, main).commitNow();

        clickMenu(main.getView(), host.getString(R.string.MarginMenuMain_DBPHZ));
        MarColVerify verify = ScreenSteps.next(host, MarColVerify.class);
        View form = verify.findViewById(android.R.id.content);
        ScreenSteps.edits(form).get(0).setText(TradeServerState.DEMO_ACCOUNT);
        ScreenSteps.edits(form).get(1).setText("000000");
        ScreenSteps.press(form, "确定");
        ScreenSteps.confirm("普通资金账号或交易密码错误");
        // Only the password field is refilled; the account number stays from the refused try.
        ScreenSteps.edits(form).get(1).setText(TradeServerState.DEMO_PASSWORD);
        ScreenSteps.press(form, "确定");
        ScreenSteps.confirm("验证通过");

        MarginColScreen transfer = ScreenSteps.next(verify, MarginColScreen.class);
        form = transfer.findViewById(android.R.id.content);
        ScreenSteps.edits(form).get(0).setText("600000");
        ScreenSteps.edits(form).get(1).setText("300");
        ScreenSteps.press(form, "确定");
        assertTrue(ScreenSteps.promptText(), ScreenSteps.promptText().startsWith("担保品划转成功"));
        assertEquals(held - 300, ordinary.holdings.get("600000").quantity);
        assertEquals(300, credit.holdings.get("600000").quantity);

        // Dismisses the success prompt. 划出 then reverses the direction, and the code field keeps
        // 600000, so only the quantity is retyped.
        ScreenSteps.confirm();
        ScreenSteps.press(form, "划出");
        ScreenSteps.edits(form).get(1).setText("100");
        ScreenSteps.press(form, "确定");
        assertTrue(ScreenSteps.promptText(), ScreenSteps.promptText().startsWith("担保品划转成功"));
        assertEquals(held - 200, ordinary.holdings.get("600000").quantity);
        assertEquals(200, credit.holdings.get("600000").quantity);
    }
}
