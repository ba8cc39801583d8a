package com.android.dazhihui.ui.screen.stock.market;

/**
 * Market tab "港股": the Hong Kong rankings (2990 on the Hong Kong list), built like the A-share tab.
 */
public class MarketHKFragment extends MarketHSFragment {

    /** List of the Hong Kong shares (the tree names none: a list number the tree does not use). */
    public static final int LIST_HK = 201;

    public MarketHKFragment() {
        titles = new String[] { "涨幅榜", "跌幅榜", "成交额" };
    }

    @Override
    protected int listOf(int index) {
        return LIST_HK;
    }
}
