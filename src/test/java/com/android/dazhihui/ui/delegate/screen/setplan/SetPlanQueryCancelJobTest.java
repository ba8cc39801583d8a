package com.android.dazhihui.ui.delegate.screen.setplan;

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

/** 定投计划 (SetPlanQueryFragment): a plan order shows in the cancellable query 12860 and its cancel 12852 takes it out. */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class SetPlanQueryCancelJobTest {

    private static QueryResult cancellable() throws Exception {
        return TradeTestSupport.query(TradeSession.createQuery("12860").put("1206", 0).put("1277", "").put("2315", "2"));
    }

    @Test
    public void queryThenCancel() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        QueryResult plans = TradeTestSupport.query(TradeSession.createQuery("12848").put("1206", 0).put("1277", "").put("2315", "2"));
        assertTrue(plans.getMessage(), plans.getRowCount() > 0);
        String code = plans.getString(0, "6002");
        QueryResult order = TradeTestSupport.query(TradeSession.createQuery("12850").put("6002", code).put("1040", "500")
                .put("1026", "0").put("2315", "2"));
        assertTrue(order.getMessage(), order.isSuccess());
        String no = order.getString(0, "1042");
        assertEquals(no, cancellable().getString(0, "1800"));
        assertTrue(TradeTestSupport.query(TradeSession.createQuery("12852").put("1800", no).put("2315", "2")).isSuccess());
        QueryResult after = cancellable();
        for (int i = 0; i < after.getRowCount(); i++) {
            assertFalse(no.equals(after.getString(i, "1800")));
        }
        assertFalse(TradeTestSupport.query(TradeSession.createQuery("12852").put("1800", no).put("2315", "2")).isSuccess());
    }
}
