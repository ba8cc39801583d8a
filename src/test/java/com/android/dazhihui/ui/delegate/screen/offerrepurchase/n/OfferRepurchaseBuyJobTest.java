package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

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

/** 报价回购 (OfferRepurchaseMainFragment, OfferRepurchaseEntrustActivity, OfferRepurchaseHoldFragment): buy a listed product, the holdings show it. */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class OfferRepurchaseBuyJobTest {

    @Test
    public void buyThenHoldingsShowIt() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        QueryResult products = TradeTestSupport.query(TradeSession.createQuery("12190").put("1206", 0).put("1277", ""));
        assertTrue(products.getMessage(), products.isSuccess());
        assertTrue(products.getRowCount() > 0);
        String code = products.getString(0, "6002");
        QueryResult buy = TradeTestSupport.query(TradeSession.createQuery("12192").put("1021", "1").put("1036", code)
                .put("6002", code).put("1040", "1000").put("1041", products.getString(0, "1683")));
        assertTrue(buy.getMessage(), buy.isSuccess());
        String no = buy.getString(0, "1042");
        QueryResult held = TradeTestSupport.query(TradeSession.createQuery("12410").put("1206", 0).put("1277", ""));
        assertEquals(no, held.getString(0, "1042"));
        assertEquals(code, held.getString(0, "1036"));
        assertEquals("1000", held.getString(0, "1040"));
    }
}
