package com.android.dazhihui.ui.screen.stock.market;

/**
 * Market tab "港股": the Hong Kong rankings (2990 action 25 on the Hong Kong market), built like the A-share tab.
 */
public class MarketHKFragment extends MarketHSFragment {

    /** Market byte of the Hong Kong lists (the market type StockVo uses). */
    private static final int MARKET_HK = com.android.dazhihui.util.Functions.MARKET_HK;

    public MarketHKFragment() {
        titles = new String[] { "涨幅榜", "跌幅榜", "成交额" };
    }

    @Override
    protected int marketOf(int index) {
        return MARKET_HK;
    }
}
