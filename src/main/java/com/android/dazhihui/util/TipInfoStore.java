package com.android.dazhihui.util;

/**
 * Process-wide holder of the home page's verification tip text ("info" of the home JSON), set when
 * the home data arrives.
 */
public class TipInfoStore {

    private static final TipInfoStore INSTANCE = new TipInfoStore();

    private volatile String info;

    private TipInfoStore() {
    }

    public static TipInfoStore getInstance() {
        return INSTANCE;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
