package com.android.dazhihui.ui.delegate.screen.ggt;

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

/** 港股通 (GgtAuthorityActivity, GgtEntrust, GgtQueryFragment): orders need the signed authority; a waiting order can be cancelled. */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class GgtEntrustJobTest {

    private static QueryResult order(String price) throws Exception {
        return TradeTestSupport.query(TradeSession.createQuery("12650").put("1036", "600000").put("1041", price)
                .put("1040", "100").put("1026", "0").put("1021", "17").put("2315", "3"));
    }

    @Test
    public void authorityThenOrderAndCancel() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        QueryResult sign = TradeTestSupport.query(TradeSession.createQuery("12380").put("1026", "0").put("1800", "P001"));
        assertTrue(sign.isSuccess());
        assertEquals("1", TradeTestSupport.query(TradeSession.createQuery("12876").put("6738", 0).put("2315", "3")).getString(0, "6069"));
        QueryResult buy = order("9.00");
        assertTrue(buy.getMessage(), buy.isSuccess());
        String no = buy.getString(0, "1042");
        QueryResult waiting = TradeTestSupport.query(TradeSession.createQuery("12656").put("1206", 0).put("1277", "").put("2315", "3"));
        assertEquals(no, waiting.getString(0, "1800"));
        assertTrue(TradeTestSupport.query(TradeSession.createQuery("12652").put("1800", no)).isSuccess());
        assertFalse(TradeTestSupport.query(TradeSession.createQuery("12652").put("1800", no)).isSuccess());
    }
}
