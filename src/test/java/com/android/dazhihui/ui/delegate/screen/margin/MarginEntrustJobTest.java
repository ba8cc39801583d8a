package com.android.dazhihui.ui.delegate.screen.margin;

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

/** 融资融券 buy / cancel (MarginCommonEntrust, MarginCancel): the maximum 12124, the order 12134, the list 12140 and the cancel 12136. */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class MarginEntrustJobTest {

    @Test
    public void orderLimitedByMaximumAndCancelled() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        QueryResult max = TradeTestSupport.query(TradeSession.createQuery("12124").put("1036", "600000").put("1041", "9.00").put("1026", "0"));
        long limit = Long.parseLong(max.getString(0, "1462"));
        assertTrue(limit > 0);
        QueryResult buy = TradeTestSupport.query(TradeSession.createQuery("12134").put("1026", "0").put("1036", "600000")
                .put("1041", "9.00").put("1040", "100"));
        assertTrue(buy.getMessage(), buy.isSuccess());
        String no = buy.getString(0, "1042");
        assertEquals(no, TradeTestSupport.query(TradeSession.createQuery("12140").put("1206", 0).put("1277", "")).getString(0, "1042"));
        assertTrue(TradeTestSupport.query(TradeSession.createQuery("12136").put("1042", no)).isSuccess());
        QueryResult tooMany = TradeTestSupport.query(TradeSession.createQuery("12134").put("1026", "0").put("1036", "600000")
                .put("1041", "9.00").put("1040", String.valueOf(limit + 10000)));
        assertFalse(tooMany.isSuccess());
    }
}
