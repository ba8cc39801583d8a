package com.android.dazhihui.ui.delegate.screen.electroncontract;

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

/** 电子合同 (CashBaoElecSignActivity 12384 signs, ElectronContractQuiry 12436/12440 list, 12442 revokes). */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class ElectronContractJobTest {

    @Test
    public void signedContractListedAndRevoked() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        int before = TradeTestSupport.query(TradeSession.createQuery("12440").put("1206", 0).put("1277", 20)).getInt("1289");
        QueryResult sign = TradeTestSupport.query(TradeSession.createQuery("12384").put("1090", "000001")
                .put("1115", "80000222").put("1800", "").put("1868", "1"));
        assertTrue(sign.getMessage(), sign.isSuccess());
        QueryResult revocable = TradeTestSupport.query(TradeSession.createQuery("12440").put("1206", 0).put("1277", 20));
        assertEquals(before + 1, revocable.getInt("1289"));
        String no = revocable.getString(before, "1800");
        assertTrue(TradeTestSupport.query(TradeSession.createQuery("12442").put("1042", "").put("1800", no)).isSuccess());
        assertFalse(TradeTestSupport.query(TradeSession.createQuery("12442").put("1042", "").put("1800", no)).isSuccess());
        assertEquals(before, TradeTestSupport.query(TradeSession.createQuery("12440").put("1206", 0).put("1277", 20)).getInt("1289"));
        QueryResult status = TradeTestSupport.query(TradeSession.createQuery("12436").put("1206", 0).put("1277", 20));
        assertTrue(status.getRowCount() > before);
    }
}
