package com.android.dazhihui.ui.delegate.screen.financial;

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

/** 理财认购 / 撤单 (FinancialEntrust, FinancialQueryFragment): 12604 places the order, 12616 lists it, 12608 cancels it. */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class FinancialSubscribeJobTest {

    @Test
    public void subscriptionListedAndCancelled() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        QueryResult order = TradeTestSupport.query(TradeSession.createQuery("12604").put("6002", "LC0001").put("1040", "5000").put("1026", "2"));
        assertTrue(order.getMessage(), order.isSuccess());
        String no = order.getString(0, "1042");
        QueryResult list = TradeTestSupport.query(TradeSession.createQuery("12616").put("1206", 0).put("1277", ""));
        assertEquals(no, list.getString(0, "1800"));
        assertTrue(TradeTestSupport.query(TradeSession.createQuery("12608").put("1800", no)).isSuccess());
        assertFalse(TradeTestSupport.query(TradeSession.createQuery("12608").put("1800", no)).isSuccess());
    }
}
