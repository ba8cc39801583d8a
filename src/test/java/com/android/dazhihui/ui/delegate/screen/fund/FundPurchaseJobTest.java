package com.android.dazhihui.ui.delegate.screen.fund;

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

/** 基金申购 / 赎回 (FundEntrust, FundAtone): the fund order 12694 changes the shares of 12696. */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class FundPurchaseJobTest {

    private static String shares(String code) throws Exception {
        QueryResult held = TradeTestSupport.query(TradeSession.createQuery("12696").put("1206", 0).put("1277", "").put("2315", "2"));
        for (int i = 0; i < held.getRowCount(); i++) {
            if (code.equals(held.getString(i, "1090"))) {
                return held.getString(i, "1098");
            }
        }
        return "0";
    }

    @Test
    public void purchaseThenRedeem() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        QueryResult buy = TradeTestSupport.query(TradeSession.createQuery("12694").put("6002", "000009").put("1040", "1000")
                .put("1026", "1").put("2315", "2"));
        assertTrue(buy.getMessage(), buy.isSuccess());
        assertEquals(0, new java.math.BigDecimal("1000").compareTo(new java.math.BigDecimal(shares("000009"))));
        QueryResult redeem = TradeTestSupport.query(TradeSession.createQuery("12694").put("6002", "000009").put("1040", "400")
                .put("1026", "2").put("2315", "2"));
        assertTrue(redeem.getMessage(), redeem.isSuccess());
        assertEquals(0, new java.math.BigDecimal("600").compareTo(new java.math.BigDecimal(shares("000009"))));
        assertFalse(TradeTestSupport.query(TradeSession.createQuery("12694").put("6002", "000009").put("1040", "5000")
                .put("1026", "2").put("2315", "2")).isSuccess());
    }
}
