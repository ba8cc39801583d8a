package com.android.dazhihui.ui.manager;

import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;

/**
 * Entry point to the watchlist for screens outside the quote part (stock bottom bar, mobile
 * login, main screen): hands out the one SelfSelectedStockManager.
 */
public class SelfStockCenter {
    private static final SelfStockCenter INSTANCE = new SelfStockCenter();

    private SelfStockCenter() {
    }

    public static SelfStockCenter getInstance() {
        return INSTANCE;
    }

    public SelfSelectedStockManager getSelfStockManager() {
        return SelfSelectedStockManager.getInstance();
    }
}
