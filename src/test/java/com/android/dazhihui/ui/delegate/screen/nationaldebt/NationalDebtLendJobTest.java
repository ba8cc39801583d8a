package com.android.dazhihui.ui.delegate.screen.nationaldebt;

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

/** 国债逆回购 (NationalDebt, TransactionLending): balance 11104, code lookup 11102, lend order 11116 (1026=1). */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class NationalDebtLendJobTest {

    private static BigDecimal available() throws Exception {
        QueryResult balance = TradeTestSupport.query(TradeSession.createQuery("11104").put("1028", "0").put("1234", "1"));
        return new BigDecimal(balance.getString(0, "1078"));
    }

    @Test
    public void lendTakesMoneyFromTheBalance() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        BigDecimal before = available();
        QueryResult code = TradeTestSupport.query(TradeSession.createQuery("11102").put("1003", "0").put("1036", "204001"));
        assertTrue(code.getMessage(), code.isSuccess());
        assertEquals("GC001", code.getString(0, "1037"));
        String market = code.getString(0, "1021");
        QueryResult lend = TradeTestSupport.query(TradeSession.createQuery("11116").put("1026", "1").put("1021", market)
                .put("1019", code.getString(0, "1019")).put("1003", "0").put("1036", "204001")
                .put("1041", "2.500").put("1029", "1").put("1040", "10"));
        assertTrue(lend.getMessage(), lend.isSuccess());
        assertTrue(lend.getString(0, "1042").length() > 0);
        assertEquals(0, before.subtract(new BigDecimal("1000")).compareTo(available()));
        assertFalse(TradeTestSupport.query(TradeSession.createQuery("11116").put("1026", "1").put("1021", market)
                .put("1036", "204001").put("1041", "2.5").put("1040", "100000000")).isSuccess());
    }
}
