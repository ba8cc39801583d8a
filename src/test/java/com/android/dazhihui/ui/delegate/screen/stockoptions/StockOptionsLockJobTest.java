package com.android.dazhihui.ui.delegate.screen.stockoptions;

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

/** 个股期权备兑锁定 (StockOptionsLockFragment): max 12570 then lock 12582 and unlock. */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class StockOptionsLockJobTest {

    @Test
    public void lockThenUnlock() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        QueryResult max = TradeTestSupport.query(TradeSession.createQuery("12570").put("1026", "8").put("1021", TradeSession.accounts[0][0])
                .put("1019", TradeSession.accounts[0][1]).put("2287", "510050"));
        assertTrue(max.getMessage(), max.isSuccess());
        assertEquals("100", max.getString(0, "1462"));
        QueryResult lock = TradeTestSupport.query(TradeSession.createQuery("12582").put("1026", "1").put("1021", TradeSession.accounts[0][0])
                .put("1019", TradeSession.accounts[0][1]).put("2287", "510050").put("1040", "10000"));
        assertTrue(lock.getMessage(), lock.isSuccess());
        assertTrue(lock.getString(0, "1042").length() > 0);
        QueryResult unlock = TradeTestSupport.query(TradeSession.createQuery("12582").put("1026", "2").put("1021", TradeSession.accounts[0][0])
                .put("1019", TradeSession.accounts[0][1]).put("2287", "510050").put("1040", "10000"));
        assertTrue(unlock.getMessage(), unlock.isSuccess());
        assertFalse(lock.getString(0, "1042").equals(unlock.getString(0, "1042")));
    }
}
