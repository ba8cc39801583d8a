/*
 * Immutable holder of one news entry's id, title, summary, image, time, source, type and link, set
 * only through the constructor and read through getters.
 */
package com.android.dazhihui.ui.model.stock;

import java.io.Serializable;

/** One news item of a stock's news list (StockNewsVo). */
public class StockNewItem implements Serializable {

    /**
     * Fixed so a StockNewsVo cached as a serialized object can still read its items back; changing
     * it makes earlier cached objects unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String summary;
    private String img;
    private String otime;
    private String source;
    private int type;
    private String url;

    /**
     * StockNewsVo.decode passes optString values, so absent JSON keys arrive as empty strings and
     * an absent type as 0.
     */
    public StockNewItem(String id, String title, String summary, String img, String otime, String source, int type,
            String url) {
        this.id = id;
        this.title = title;
        this.summary = summary;
        this.img = img;
        this.otime = otime;
        this.source = source;
        this.type = type;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getImg() {
        return img;
    }

    public String getOtime() {
        return otime;
    }

    public String getSource() {
        return source;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
