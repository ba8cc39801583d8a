package com.android.dazhihui.ui.delegate.screen.electronSign;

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

/** 电子签名 (ElectronSginMenu 12376 list, sign 12378): a signed document shows as signed in the list. */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class ElectronSignJobTest {

    @Test
    public void signedDocumentListedAsSigned() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        QueryResult list = TradeTestSupport.query(TradeSession.createQuery("12376").put("1026", "7").put("6002", ""));
        assertTrue(list.getRowCount() > 0);
        String doc = list.getString(0, "1800");
        QueryResult sign = TradeTestSupport.query(TradeSession.createQuery("12378").put("1800", doc)
                .put("1864", list.getString(0, "1864")).put("1868", "1"));
        assertTrue(sign.getMessage(), sign.isSuccess());
        QueryResult after = TradeTestSupport.query(TradeSession.createQuery("12376").put("1026", "7").put("6002", ""));
        assertEquals("1", after.getString(0, "1863"));
    }
}
