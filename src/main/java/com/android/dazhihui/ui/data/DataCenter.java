package com.android.dazhihui.ui.data;

import com.android.dazhihui.ui.model.stock.MarketMenuVo;
import com.android.dazhihui.ui.screen.stock.SettingFragment;

/**
 * Data the screens share while the app runs: the market menu (the market tab's sub-tabs, from the
 * menu JSON or its cache), and the video-capture settings of the account-opening pages.
 */
public class DataCenter {
    private static final DataCenter INSTANCE = new DataCenter();

    private MarketMenuVo marketMenu;

    private SettingFragment.VerifyCaptureConfig verifyCaptureConfig;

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

    public synchronized SettingFragment.VerifyCaptureConfig getVerifyCaptureConfig() {
        return verifyCaptureConfig;
    }

    public synchronized void setVerifyCaptureConfig(SettingFragment.VerifyCaptureConfig verifyCaptureConfig) {
        this.verifyCaptureConfig = verifyCaptureConfig;
    }
}
