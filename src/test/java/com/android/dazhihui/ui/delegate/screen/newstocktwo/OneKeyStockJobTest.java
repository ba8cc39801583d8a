package com.android.dazhihui.ui.delegate.screen.newstocktwo;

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

/** 一键申购 (OneKeyStock): quota 12556, issues 12924, one batch 18400 of all issues, winning-lot query 18416 (ZqQueryFragment). */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class OneKeyStockJobTest {

    @Test
    public void batchSubscribesEveryIssue() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        QueryResult quota = TradeTestSupport.query(TradeSession.createQuery("12556"));
        assertTrue(quota.getRowCount() > 0);
        QueryResult issues = TradeTestSupport.query(TradeSession.createQuery("12924").put("1036", "").put("1206", "")
                .put("1277", "").put("2315", "4").put("1026", ""));
        int n = issues.getRowCount();
        assertTrue(n > 0);
        int lotsBefore = TradeTestSupport.query(TradeSession.createQuery("18416").put("1552", "0")).getInt("1289");
        QueryResult batch = TradeSession.createQuery("18400");
        batch.beginBatch(n);
        for (int i = 0; i < n; i++) {
            batch.beginRow(i);
            batch.put("1021", issues.getString(i, "1021")).put("1019", issues.getString(i, "1019"))
                    .put("1036", issues.getString(i, "1036")).put("1041", issues.getString(i, "1116"))
                    .put("1040", issues.getString(i, "2323")).put("2315", "4");
            batch.endRow(i);
        }
        batch.endBatch(n);
        QueryResult answer = TradeTestSupport.query(batch);
        assertEquals(n, answer.getRowCount());
        assertEquals("0", answer.getString(0, "6146"));
        assertEquals(lotsBefore + n, TradeTestSupport.query(TradeSession.createQuery("18416").put("1552", "0")).getInt("1289"));
    }
}
