package com.android.dazhihui.ui.delegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import stubs.StandIns;
import stubs.TradeServerState;

/** Trade login: the handshake with the phone's password, then 12000 through TradeAccountManager; logout clears it. */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class TradeLoginTest {

    @Test
    public void logsInWithTheDemoAccountAndOut() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        assertTrue(TradeSession.isLoggedIn());
        assertEquals(TradeServerState.DEMO_ACCOUNT, TradeSession.loginAccount);
        assertTrue(TradeSession.hasShareholderAccount());
        assertEquals("A123456789", TradeSession.getAccount("1"));

        TradeSession.logout();
        assertFalse(TradeSession.isLoggedIn());
    }

    @Test
    public void refusesAWrongPhonePassword() throws Exception {
        TradeTestSupport.connect();
        assertFalse(TradeTestSupport.handshake(TradeServerState.DEMO_PHONE, "000000"));
        assertTrue(TradeTestSupport.handshake(TradeServerState.DEMO_PHONE,
                StandIns.trade.getState().commPassword(TradeServerState.DEMO_PHONE)));
        QueryResult wrong = TradeTestSupport.query(TradeSession.createQuery("12000")
                .put("1016", TradeServerState.DEMO_ACCOUNT).put("1030", "999999"));
        assertNotNull(wrong);
        assertFalse(wrong.isSuccess());
        assertEquals("账号或交易密码错误", wrong.getMessage());
    }
}
