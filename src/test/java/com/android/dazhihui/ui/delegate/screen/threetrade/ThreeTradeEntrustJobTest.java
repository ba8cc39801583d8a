package com.android.dazhihui.ui.delegate.screen.threetrade;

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

/** 新三板 (ThreeTradeEntrustNew): protective limit 22080, order 12526, the cancellable orders 12600 show it. */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class ThreeTradeEntrustJobTest {

    @Test
    public void orderShowsInQuery() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        assertTrue(TradeTestSupport.query(TradeSession.createQuery("22080").put("1036", "830001").put("1041", "5.00")).isSuccess());
        QueryResult order = TradeTestSupport.query(TradeSession.createQuery("12526").put("1021", "6").put("1036", "830001")
                .put("1040", "1000").put("1041", "5.00").put("1026", "0"));
        assertTrue(order.getMessage(), order.isSuccess());
        QueryResult orders = TradeTestSupport.query(TradeSession.createQuery("12600").put("1206", 0).put("1277", ""));
        assertEquals(order.getString(0, "1042"), orders.getString(0, "1042"));
        assertEquals("830001", orders.getString(0, "1036"));
        assertEquals("1000", orders.getString(0, "1040"));
    }
}
