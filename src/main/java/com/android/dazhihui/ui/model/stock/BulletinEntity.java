package com.android.dazhihui.ui.model.stock;

/**
 * One bulletin of the bulletin board JSON ({"data":[{"title","otime","url"}]}), read with Gson by
 * BulletinListFragment and HomeFragment.
 */
public class BulletinEntity {

    private String title;
    private String otime;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getOtime() {
        return otime;
    }

    public String getUrl() {
        return url;
    }
}
