/*
 * Drives the trade-password change end to end against the stub trade server. It logs in the demo
 * customer, opens AccountPass from the more menu, submits a wrong old password and then the right
 * one, and checks the server-side customer record and two fresh logins. The demo field is set
 * inside the test and read by the @After method, which undoes the change.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeAccountManager;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.helper.TradeOrder;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.delegate.screen.trade.TradeChecklistMenu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import stubs.TradeServerState;

/**
 * 修改交易密码 of the trade "more" menu (TradeChecklistMenu type 0 → AccountPass type 0, 12016): a wrong old
 * password is refused; a changed one is the one the next login (12000) takes.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class AccountPassJobTest {

    private TradeServerState.Customer demo;

    /**
     * Runs after the test whatever its outcome: the test leaves the customer's password at 222222,
     * and this puts TradeServerState.DEMO_PASSWORD back on that shared record.
     */
    @After
    public void restorePassword() {
        demo.password = TradeServerState.DEMO_PASSWORD;
    }

    /** The trade-account login of the login page with this password; true when it succeeds. */
    private static boolean login(String password) throws Exception {
        TradeOrder order = new TradeOrder();
        order.setAccountNo(TradeServerState.DEMO_ACCOUNT);
        order.setTradePassword(password);
        order.setAccountTypeCode("ZJZH");
        order.setDepartCode("0001");
        // A one-element array because the anonymous listener can only capture effectively final
        // locals: 0 while pending, 1 on success, 2 on failure or cancel.
        final int[] result = {0};
        TradeAccountManager.getInstance().login(new TradeAccountManager.LoginListener() {
            @Override
            public void onLoginSuccess() {
                result[0] = 1;
            }

            @Override
            public void onLoginFailed() {
                result[0] = 2;
            }

            @Override
            public void onLoginCancel() {
                result[0] = 2;
            }
        }, order);
        // Blocks until a callback has set the result, so the return reflects this login and not
        // the starting 0.
        ScreenSteps.waitFor("the login", () -> result[0] != 0);
        return result[0] == 1;
    }

    private static void submit(AccountPass screen, String old, String changed) {
        View form = screen.findViewById(android.R.id.content);
        // The form's edit fields, in order, take the old password and then the new one twice.
        ScreenSteps.edits(form).get(0).setText(old);
        ScreenSteps.edits(form).get(1).setText(changed);
        ScreenSteps.edits(form).get(2).setText(changed);
        ScreenSteps.press(form, "确定");
    }

    @Test
    public void tradePasswordChangeTakesEffectAtTheNextLogin() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        demo = ScreenSteps.demo();
        TradeChecklistMenu menu = Robolectric.buildActivity(TradeChecklistMenu.class, new Intent().putExtra("type", 0)).setup().get();
        ScreenSteps.clickRow(menu, R.id.TradeMenu_ListView, menu.getString(R.string.TradeStockMoreMenu_ChangeTradePassword));
        AccountPass screen = ScreenSteps.next(menu, AccountPass.class);

        // 000000 differs from the demo password, so the change is refused and the stored password
        // must stay as it was.
        submit(screen, "000000", "222222");
        ScreenSteps.confirm("原交易密码不正确");
        assertEquals(TradeServerState.DEMO_PASSWORD, demo.password);

        submit(screen, TradeServerState.DEMO_PASSWORD, "222222");
        ScreenSteps.confirm("交易密码修改成功");
        assertTrue(screen.isFinishing());
        // After the change the old password no longer logs in and 222222 does.
        assertFalse(login(TradeServerState.DEMO_PASSWORD));
        assertTrue(login("222222"));
    }
}
