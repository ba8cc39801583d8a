package com.android.dazhihui.ui.delegate.screen.xwr;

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

/** 质押融资额度查询 (XwrQueryEdxx): quota 12728. */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class XwrQuotaJobTest {

    @Test
    public void quotaQuery() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        QueryResult quota = TradeTestSupport.query(TradeSession.createQuery("12728").put("2315", "0"));
        assertTrue(quota.getMessage(), quota.isSuccess());
        assertEquals(0, new java.math.BigDecimal("500000").compareTo(new java.math.BigDecimal(quota.getString(0, "2440"))));
        assertFalse(quota.getRowCount() == 0);
    }
}
