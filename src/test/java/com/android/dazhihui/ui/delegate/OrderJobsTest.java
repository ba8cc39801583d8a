package com.android.dazhihui.ui.delegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;

/**
 * Buy, sell, cancel, holdings and the capital summary as TradeEntrust, TradeCancel/TradeQueryFragment(11132),
 * CapitalHoldActivity and TradeMenuGpNew send them: an order changes funds and holdings, a cancel frees them.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class OrderJobsTest {

    private static BigDecimal available() throws Exception {
        QueryResult capital = TradeTestSupport.query(TradeSession.createQuery("11104").put("1028", "").put("1234", "1"));
        assertTrue(capital.isSuccess());
        return new BigDecimal(capital.getString(0, "1078"));
    }

    private static long held(String code) throws Exception {
        QueryResult holdings = TradeTestSupport.query(TradeSession.createQuery("11146").put("1206", "0").put("1277", ""));
        for (int i = 0; i < holdings.getRowCount(); i++) {
            if (code.equals(holdings.getString(i, "1036"))) {
                return Long.parseLong(holdings.getString(i, "1061"));
            }
        }
        return 0;
    }

    private static QueryResult order(int direction, String code, String price, String amount) throws Exception {
        return TradeTestSupport.query(TradeSession.createQuery("11116").put("1026", direction).put("1036", code)
                .put("1041", price).put("1040", amount));
    }

    @Test
    public void buyAndSellChangeFundsAndHoldings() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        QueryResult info = TradeTestSupport.query(TradeSession.createQuery("11102").put("1003", "0").put("1036", "600000"));
        assertEquals("浦发银行", info.getString(0, "1037"));
        assertEquals("10.50", info.getString(0, "1181"));
        BigDecimal before = available();
        long heldBefore = held("600000");

        QueryResult buy = order(0, "600000", "10.50", "100");
        assertTrue(buy.getMessage(), buy.isSuccess());
        assertEquals(0, before.subtract(new BigDecimal("1050.00")).compareTo(available()));
        assertEquals(heldBefore + 100, held("600000"));

        QueryResult sell = order(1, "600000", "10.50", "100");
        assertTrue(sell.getMessage(), sell.isSuccess());
        assertEquals(heldBefore, held("600000"));
        assertEquals(0, before.compareTo(available()));
    }

    @Test
    public void cancelFreesTheFrozenFunds() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        BigDecimal before = available();
        QueryResult buy = order(0, "600000", "9.00", "1000");
        assertTrue(buy.getMessage(), buy.isSuccess());
        String no = buy.getString(0, "1042");
        assertEquals(0, before.subtract(new BigDecimal("9000.00")).compareTo(available()));

        QueryResult cancellable = TradeTestSupport.query(TradeSession.createQuery("11132").put("1206", "0").put("1277", ""));
        assertEquals(no, cancellable.getString(0, "1042"));
        QueryResult cancel = TradeTestSupport.query(TradeSession.createQuery("11114").put("1042", no).put("1036", "600000"));
        assertTrue(cancel.getMessage(), cancel.isSuccess());
        assertEquals(0, before.compareTo(available()));
        QueryResult again = TradeTestSupport.query(TradeSession.createQuery("11114").put("1042", no));
        assertFalse(again.isSuccess());
    }

    @Test
    public void queriesListTodaysOrdersTradesAndFlows() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        assertTrue(order(0, "000002", "8.20", "100").isSuccess());
        QueryResult orders = TradeTestSupport.query(TradeSession.createQuery("11134").put("1206", "0").put("1277", "20"));
        assertTrue(orders.getRowCount() > 0);
        assertEquals("000002", orders.getString(0, "1036"));
        QueryResult trades = TradeTestSupport.query(TradeSession.createQuery("11140").put("1206", "0").put("1277", "20"));
        assertEquals("000002", trades.getString(0, "1036"));
        QueryResult flows = TradeTestSupport.query(TradeSession.createQuery("11150").put("1022", "").put("1023", ""));
        assertTrue(flows.isSuccess());
        assertTrue(flows.getRowCount() > 0);
    }
}
