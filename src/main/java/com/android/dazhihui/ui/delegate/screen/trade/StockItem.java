package com.android.dazhihui.ui.delegate.screen.trade;

/**
 * A stock offered by the code suggestion list: name, code (with market prefix) and market.
 */
public class StockItem {
    private final String name;
    private final String code;
    private final int market;

    public StockItem(String name, String code, int market) {
        this.name = name;
        this.code = code;
        this.market = market;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public int getMarket() {
        return market;
    }
}
