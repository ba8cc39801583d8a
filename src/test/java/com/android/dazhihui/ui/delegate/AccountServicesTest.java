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

/** Account services and appropriateness: reserved info 13036, rights 12474/12476/12478, risk info 12282, customer info 12364/12366, comm password 13070. */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class AccountServicesTest {

    @Test
    public void rightsAreOpenedPerShareholderAccount() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        QueryResult rights = TradeTestSupport.query(TradeSession.createQuery("12474"));
        assertEquals("创业板交易权限", rights.getString(0, "1925"));
        String right = rights.getString(0, "1819");
        QueryResult open = TradeTestSupport.query(TradeSession.createQuery("12478").put("1819", right).put("1019", "0123456789")
                .put("1026", "0"));
        assertTrue(open.isSuccess());
        QueryResult detail = TradeTestSupport.query(TradeSession.createQuery("12476").put("1819", right));
        for (int i = 0; i < detail.getRowCount(); i++) {
            boolean opened = "0123456789".equals(detail.getString(i, "1019"));
            assertEquals(opened ? "已开通" : "未开通", detail.getString(i, "1043"));
        }
    }

    @Test
    public void customerInfoRiskAndReservedText() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        assertTrue(TradeTestSupport.query(TradeSession.createQuery("12366").put("1185", "new@example.com")).isSuccess());
        QueryResult info = TradeTestSupport.query(TradeSession.createQuery("12364"));
        assertEquals("new@example.com", info.getString(0, "1185"));
        assertEquals(TradeServerState.DEMO_ACCOUNT, info.getString(0, "1016"));
        QueryResult risk = TradeTestSupport.query(TradeSession.createQuery("12282"));
        assertEquals("C3", risk.getString(0, "1322"));
        assertEquals("稳健型", risk.getString(0, "1336"));
        assertTrue(TradeTestSupport.query(TradeSession.createQuery("13036").put("9007", "芝麻开门")).isSuccess());
    }

    @Test
    public void changesTheCommunicationPassword() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        String old = StandIns.trade.getState().commPassword(TradeServerState.DEMO_PHONE);
        assertFalse(TradeTestSupport.query(TradeSession.createQuery("13070").put("1324", "bad").put("1208", "654321")).isSuccess());
        assertTrue(TradeTestSupport.query(TradeSession.createQuery("13070").put("1324", old).put("1208", "654321")).isSuccess());
        assertEquals("654321", StandIns.trade.getState().commPassword(TradeServerState.DEMO_PHONE));
        assertTrue(TradeTestSupport.query(TradeSession.createQuery("13070").put("1324", "654321").put("1208", old)).isSuccess());
    }
}
