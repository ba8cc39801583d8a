package com.android.dazhihui.ui.model.stock;

import java.util.List;

/**
 * One page of a news list (Gson bean of the news list JSON): the head entries with big pictures
 * and the entries. Read by NewsListFragment, shown by NewsAdapter.
 */
public class KxNewsVo {
    public Header header;
    public List<KxItem> data;

    public static class Header {
        public List<KxItem> bigImgNews;
    }

    /** One news entry. type "2" opens a web page, an url ending in .json a news detail. */
    public static class KxItem {
        public String id;
        public String title;
        public String summary;
        public String img;
        public String url;
        public String otime;
        public String source;
        public String resType;
        public String type;
        public String views;
        public int countid;
    }
}
