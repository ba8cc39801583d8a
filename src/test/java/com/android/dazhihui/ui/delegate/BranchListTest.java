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

import com.android.dazhihui.ui.delegate.screen.newTrade.region.RegionInfo;
import com.android.dazhihui.ui.delegate.screen.newTrade.region.RegionParser;

/** Branch choice: 10004 gives the branch text in 1208, which RegionParser turns into zones and branches. */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class BranchListTest {

    @Test
    public void loadsAndParsesTheBranchList() throws Exception {
        TradeTestSupport.connect();
        QueryResult answer = TradeTestSupport.query(new QueryResult("10004").put("1205", "13").put("1208", "0")
                .put("1750", TradeSession.getSessionId()), 15);
        assertTrue(answer.isSuccess());
        RegionInfo info = RegionParser.parseRegion(answer.getString(0, "1208"));
        assertEquals(3, info.getBranchCount());
        assertEquals(2, info.getZones().size());
        assertEquals("深圳", info.getZones().get(0).getName());
        assertEquals(2, info.getZones().get(0).getBranches().size());
        assertEquals("上海浦东营业部", info.getZones().get(1).getBranches().get(0).getName());
    }
}
