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

/** Phone registration (MobileLoginNew's protocol): 13028 sends an SMS key, the handshake takes that key. */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class PhoneRegistrationTest {

    @Test
    public void registersAPhoneWithTheSmsKey() throws Exception {
        TradeTestSupport.connect();
        String phone = "13900139000";
        QueryResult sms = TradeTestSupport.query(new QueryResult("13028").put("2002", phone).put("1205", "13")
                .put("1750", TradeSession.getSessionId()), 15);
        assertNotNull(sms);
        assertTrue(sms.getMessage(), sms.isSuccess());
        String key = StandIns.trade.getState().commPassword(phone);
        assertEquals(6, key.length());
        assertFalse(TradeTestSupport.handshake(phone, "x" + key));
        assertTrue(TradeTestSupport.handshake(phone, key));
    }
}
