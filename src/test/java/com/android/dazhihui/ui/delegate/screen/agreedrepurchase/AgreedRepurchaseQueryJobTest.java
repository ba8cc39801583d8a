package com.android.dazhihui.ui.delegate.screen.agreedrepurchase;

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

/** 约定购回查询 (AgreedRepurchaseQuirys): each of the menu's queries answers a page with its total (1289). */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class AgreedRepurchaseQueryJobTest {

    @Test
    public void queriesAnswerPages() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        QueryResult now = TradeTestSupport.query(TradeSession.createQuery("12388").put("1206", 0).put("1277", 20));
        assertTrue(now.getMessage(), now.isSuccess());
        assertEquals(0, now.getInt("1289"));
        for (String fn : new String[]{"12390", "12394", "12396", "12398", "12400"}) {
            QueryResult history = TradeTestSupport.query(TradeSession.createQuery(fn).put("1022", "20260101")
                    .put("1023", "20261231").put("1206", 0).put("1277", 20));
            assertTrue(fn + " " + history.getMessage(), history.isSuccess());
        }
        assertFalse(TradeTestSupport.query(TradeSession.createQuery("12392")).isSuccess());
    }
}
