package com.android.dazhihui.ui.data;

import com.android.dazhihui.ui.model.stock.MarketMenuVo;

/**
 * Data the screens share while the app runs: the market menu (the market tab's sub-tabs, from the
 * menu JSON or its cache).
 */
public class DataCenter {
    private static final DataCenter INSTANCE = new DataCenter();

    private MarketMenuVo marketMenu;

    private DataCenter() {
    }

    public static DataCenter getInstance() {
        return INSTANCE;
    }

    public synchronized MarketMenuVo getMarketMenu() {
        return marketMenu;
    }

    public synchronized void setMarketMenu(MarketMenuVo marketMenu) {
        this.marketMenu = marketMenu;
    }
}
