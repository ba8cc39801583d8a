package com.android.dazhihui.ui.screen.stock.market;

/**
 * Market tab "板块": the industry and concept plate rankings by change rate (2990 on the plate
 * lists).
 */
public class MarketPlateFragment extends MarketHSFragment {

    /** Lists of the industry and concept plates (the tree names none: list numbers the tree does not use). */
    public static final int LIST_INDUSTRY = 203;
    public static final int LIST_CONCEPT = 204;
    private static final int[] PLATE_LISTS = { LIST_INDUSTRY, LIST_CONCEPT };

    public MarketPlateFragment() {
        titles = new String[] { "行业板块", "概念板块" };
    }

    @Override
    protected int marketOf(int index) {
        return MARKET_HS;
    }

    @Override
    protected int sortOf(int index) {
        return 0;
    }

    @Override
    protected int listOf(int index) {
        return PLATE_LISTS[index];
    }
}
