package com.android.dazhihui.ui.screen.stock.market;

/**
 * Market tab "美股": the US rankings (2990 on the A-share tab's list, LIST_HS, with the US market byte), built like the A-share tab.
 */
public class MarketUSFragment extends MarketHSFragment {

    /** Market byte of the US lists (the market type StockVo uses). */
    private static final int MARKET_US = com.android.dazhihui.util.Functions.MARKET_US;

    public MarketUSFragment() {
        titles = new String[] { "涨幅榜", "跌幅榜", "成交额" };
    }

    @Override
    protected int marketOf(int index) {
        return MARKET_US;
    }
}
