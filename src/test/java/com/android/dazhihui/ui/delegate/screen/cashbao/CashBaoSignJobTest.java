package com.android.dazhihui.ui.delegate.screen.cashbao;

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

/** 现金宝签约 (CashBaoEntryChecker, CashBaoOneKeySignActivity): 12796 tells the sign state, 12962 signs. */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class CashBaoSignJobTest {

    @Test
    public void oneKeySignChangesTheSignState() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        QueryResult state = TradeTestSupport.query(TradeSession.createQuery("12796"));
        assertTrue(state.isSuccess());
        String fund = state.getString(0, "1090");
        QueryResult sign = TradeTestSupport.query(TradeSession.createQuery("12962").put("1090", fund)
                .put("1115", state.getString(0, "1115")).put("1026", "0").put("6155", "1111").put("1737", "100"));
        assertTrue(sign.getMessage(), sign.isSuccess());
        QueryResult after = TradeTestSupport.query(TradeSession.createQuery("12796"));
        assertEquals("1", after.getString(0, "1946"));
        assertEquals("1", after.getString(0, "6041"));
    }
}
