package com.android.dazhihui.ui.delegate.screen.newstock;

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

/** 新股申购 (NewStockEntrust / ConBondEntrust): the issue list 12924, the subscription 12508 and the lots 12024. */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class NewStockSubscribeJobTest {

    @Test
    public void subscriptionShowsInTheLotList() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        QueryResult issues = TradeTestSupport.query(TradeSession.createQuery("12924").put("1036", "").put("1206", "")
                .put("1277", "").put("2315", "4").put("1026", "1"));
        assertTrue(issues.getRowCount() > 0);
        String code = issues.getString(0, "1036");
        QueryResult lotsBefore = TradeTestSupport.query(TradeSession.createQuery("12024").put("1206", 0).put("1277", ""));
        QueryResult sub = TradeTestSupport.query(TradeSession.createQuery("12508").put("1021", issues.getString(0, "1021"))
                .put("1019", issues.getString(0, "1019")).put("1036", code).put("1041", issues.getString(0, "1116")).put("1040", "1000"));
        assertTrue(sub.getMessage(), sub.isSuccess());
        QueryResult lots = TradeTestSupport.query(TradeSession.createQuery("12024").put("1206", 0).put("1277", ""));
        assertEquals(lotsBefore.getRowCount() + 1, lots.getRowCount());
        assertFalse(TradeTestSupport.query(TradeSession.createQuery("12508").put("1036", "600000").put("1040", "100")).isSuccess());
    }
}
