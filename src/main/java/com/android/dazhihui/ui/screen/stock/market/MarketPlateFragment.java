package com.android.dazhihui.ui.screen.stock.market;

/**
 * Market tab "板块": the industry and concept plate rankings (2990 action 25 on the plate
 * markets).
 */
public class MarketPlateFragment extends MarketHSFragment {

    /** Market bytes of the industry and concept plate lists. */
    private static final int[] PLATE_MARKETS = { 2, 3 };

    public MarketPlateFragment() {
        titles = new String[] { "行业板块", "概念板块" };
    }

    @Override
    protected int marketOf(int index) {
        return PLATE_MARKETS[index];
    }
}
