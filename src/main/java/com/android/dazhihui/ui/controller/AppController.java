package com.android.dazhihui.ui.controller;

import android.content.Context;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.util.AppConfig;

import java.util.Vector;

/**
 * App-wide screen state: the stocks the chart screen pages through and the one shown, and whether
 * the guide (LeadScreen) is still to be shown for this version (builds with the guide on, once per
 * version).
 */
public class AppController {
    private static final AppController INSTANCE = new AppController();
    private static final String GUIDE_PREFS = "LeadScreen";

    private final Vector<StockVo> stockList = new Vector<StockVo>();
    private int stockIndex;

    private AppController() {
    }

    public static AppController getInstance() {
        return INSTANCE;
    }

    public Vector<StockVo> getStockList() {
        return stockList;
    }


    public void setStockIndex(int stockIndex) {
        this.stockIndex = stockIndex;
    }

    public boolean shouldShowGuide() {
        if (!AppConfig.isLeadScreen()) {
            return false;
        }
        String shown = DzhApplication.getInstance().getSharedPreferences(GUIDE_PREFS, Context.MODE_PRIVATE)
                .getString("version", "");
        return !shown.equals(ServerConnectionManager.getInstance().getVersionName());
    }

    /** The guide of this version was shown. */
    public void setGuideShown() {
        DzhApplication.getInstance().getSharedPreferences(GUIDE_PREFS, Context.MODE_PRIVATE).edit()
                .putString("version", ServerConnectionManager.getInstance().getVersionName()).apply();
    }
}
