package com.android.dazhihui.ui.model.stock;

/**
 * One news entry about a watchlist stock ("自选股资讯", Gson bean): the stock's name, the entry's id,
 * title, kind (type, a number as text) and time (otime).
 */
public class JsonNewsItem {
    private String id;
    private String title;
    private String stockname;
    private String type;
    private String otime;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getStockname() {
        return stockname;
    }

    public String getType() {
        return type;
    }

    public String getOtime() {
        return otime;
    }
}
