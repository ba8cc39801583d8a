package com.android.dazhihui.ui.screen.stock.market;

import static org.junit.Assert.assertEquals;

import com.android.dazhihui.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The NEEQ (新三板) market page's rank lists: each 2990 reply is routed to its list by the sort id
 * and row count its request carried (涨幅榜 0/10, 跌幅榜 0/11, 成交榜 3/10).
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class MarketBoardListTest {

    @Test
    public void rankRepliesFindTheirLists() {
        String[] ranks = { "涨幅榜", "跌幅榜", "成交榜" };
        for (int i = 0; i < ranks.length; i++) {
            MarketBoardFilter filter = new MarketBoardFilter("做市交易", ranks[i]);
            assertEquals(45, filter.board);
            assertEquals(i, MarketBoardFilter.encodeLunDenBoardMode(filter.sortOrder, filter.rankCode));
        }
    }
}
