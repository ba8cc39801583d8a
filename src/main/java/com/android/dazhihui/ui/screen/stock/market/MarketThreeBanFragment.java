package com.android.dazhihui.ui.screen.stock.market;

/**
 * Market tab "新三板": the NEEQ rankings (2990 on the A-share tab's list, LIST_HS, with the NEEQ market byte), the NEEQ tab of MarketMainFragment when the 2020 NEEQ page (MarketXinSanBanFragment) is off.
 */
public class MarketThreeBanFragment extends MarketHSFragment {

    /** Market byte of the NEEQ lists (the market type StockVo uses). */
    private static final int MARKET_NEEQ = com.android.dazhihui.util.Functions.MARKET_NEEQ;

    public MarketThreeBanFragment() {
        titles = new String[] { "涨幅榜", "跌幅榜", "成交额" };
    }

    @Override
    protected int marketOf(int index) {
        return MARKET_NEEQ;
    }
}
