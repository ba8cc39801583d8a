package com.android.dazhihui.ui.delegate.screen.bondbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** 债券质押 (BondEntrust 入库/出库 12462, BondQueryFragment 质押库 12458). */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class BondPledgeJobTest {

    private static long pledged() throws Exception {
        QueryResult lib = TradeTestSupport.query(TradeSession.createQuery("12458").put("1206", 0).put("1277", 20));
        assertTrue(lib.getRowCount() > 0);
        return Long.parseLong(lib.getString(0, "1061"));
    }

    @Test
    public void depositAndWithdrawMoveThePledgeLibrary() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        QueryResult code = TradeTestSupport.query(TradeSession.createQuery("11102").put("1003", "0").put("1036", "019547"));
        assertTrue(code.getMessage(), code.isSuccess());
        long before = pledged();
        QueryResult in = TradeTestSupport.query(TradeSession.createQuery("12462").put("1026", 0).put("1021", code.getString(0, "1021"))
                .put("1019", code.getString(0, "1019")).put("1036", "019547").put("1041", "100").put("1040", "100"));
        assertTrue(in.getMessage(), in.isSuccess());
        assertEquals(before + 100, pledged());
        assertTrue(TradeTestSupport.query(TradeSession.createQuery("12462").put("1026", 1).put("1036", "019547")
                .put("1041", "100").put("1040", "40")).isSuccess());
        assertEquals(before + 60, pledged());
        assertFalse(TradeTestSupport.query(TradeSession.createQuery("12462").put("1026", 1).put("1036", "019547")
                .put("1041", "100").put("1040", "999999")).isSuccess());
    }
}
