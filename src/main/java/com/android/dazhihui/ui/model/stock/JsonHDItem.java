package com.android.dazhihui.ui.model.stock;

/**
 * An activity ("活动") entry of the old watchlist page (kept only as the type of its deprecated
 * list): title and link.
 */
public class JsonHDItem {
    public String title;
    public String url;
}
