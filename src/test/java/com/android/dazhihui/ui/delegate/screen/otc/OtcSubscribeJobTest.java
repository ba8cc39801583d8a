package com.android.dazhihui.ui.delegate.screen.otc;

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

/** 柜台市场 (OtcQuery product query 12692, OtcEntrustGuoSheng subscribe 12712): the subscription shows in the order query. */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class OtcSubscribeJobTest {

    @Test
    public void productQueryThenSubscribe() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        QueryResult products = TradeTestSupport.query(TradeSession.createQuery("12692").put("1206", 0).put("1277", "").put("2315", "2"));
        assertTrue(products.getMessage(), products.isSuccess());
        assertTrue(products.getRowCount() > 0);
        String code = products.getString(0, "6002");
        assertTrue(TradeTestSupport.query(TradeSession.createQuery("12710").put("6002", code).put("2315", "2")).isSuccess());
        QueryResult sub = TradeTestSupport.query(TradeSession.createQuery("12712").put("6002", code).put("1040", "1000")
                .put("1026", "0").put("2315", "2"));
        assertTrue(sub.getMessage(), sub.isSuccess());
        QueryResult orders = TradeTestSupport.query(TradeSession.createQuery("12702").put("1206", 0).put("1277", "").put("2315", "2"));
        assertEquals(sub.getString(0, "1042"), orders.getString(0, "1042"));
        assertEquals(code, orders.getString(0, "6002"));
    }
}
