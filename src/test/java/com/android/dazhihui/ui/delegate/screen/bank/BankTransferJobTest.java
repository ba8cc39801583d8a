package com.android.dazhihui.ui.delegate.screen.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** 资金调拨 (BankCapitalTransfer): the account list 12092, the transfer 12094 and the same-day statement 12098. */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class BankTransferJobTest {

    @Test
    public void transferShowsInTheSameDayStatement() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        QueryResult accounts = TradeTestSupport.query(TradeSession.createQuery("12092"));
        assertTrue(accounts.isSuccess());
        String account = accounts.getString(0, "1017");
        QueryResult before = TradeTestSupport.query(TradeSession.createQuery("12098").put("1028", "").put("1206", 0).put("1277", ""));
        QueryResult transfer = TradeTestSupport.query(TradeSession.createQuery("12094").put("1405", account)
                .put("1406", account).put("1028", "0").put("1192", "100").put("1031", "111111"));
        assertTrue(transfer.getMessage(), transfer.isSuccess());
        QueryResult after = TradeTestSupport.query(TradeSession.createQuery("12098").put("1028", "").put("1206", 0).put("1277", ""));
        assertEquals(before.getRowCount() + 1, after.getRowCount());
        assertEquals("资金调拨", after.getString(0, "1043"));
        assertFalse(TradeTestSupport.query(TradeSession.createQuery("12094").put("1192", "0")).isSuccess());
    }
}
