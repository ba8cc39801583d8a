package com.android.dazhihui.ui.model.stock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The news tab's sub-tabs, from the news title JSON (AppConfig.getNewsTitleJsonUrl):
 * [{header:{vs}, data:[{navigationname, navigationtype, linkurl, countid, menuflag}]}] (the
 * object may also come bare). navigationtype 1 is a news list, 2 a web page, 4 the new-stock
 * page, 5 the adviser page; menuflag 3 shows a badge until the tab was seen. Cached for the
 * day it was fetched.
 */
public class NewsTitleVo {
    private String version;
    private String day;
    private List<NewsTitleItem> newsTitleList = new ArrayList<NewsTitleItem>();

    /** Reads the JSON; fetched marks it as fetched today (isSameDay). */
    public void decode(String json, boolean fetched) throws JSONException {
        String text = json.trim();
        JSONObject root = text.startsWith("[") ? new JSONArray(text).getJSONObject(0) : new JSONObject(text);
        JSONObject header = root.optJSONObject("header");
        version = header != null ? header.optString("vs") : "";
        JSONArray data = root.optJSONArray("data");
        List<NewsTitleItem> items = new ArrayList<NewsTitleItem>();
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject o = data.getJSONObject(i);
            NewsTitleItem item = new NewsTitleItem();
            item.navigationname = o.optString("navigationname");
            item.navigationtype = o.optInt("navigationtype");
            item.linkurl = o.optString("linkurl");
            item.countid = o.optInt("countid");
            item.menuflag = o.optInt("menuflag");
            items.add(item);
        }
        newsTitleList = items;
        if (fetched) {
            day = today();
        }
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /** True when the list was fetched today. */
    public boolean isSameDay() {
        return today().equals(day);
    }

    public String getVersion() {
        return version;
    }

    public List<NewsTitleItem> getNewsTitleList() {
        return newsTitleList;
    }

    public static class NewsTitleItem {
        private String navigationname;
        private int navigationtype;
        private String linkurl;
        private int countid;
        private int menuflag;

        public String getNavigationname() {
            return navigationname;
        }

        public void setNavigationname(String navigationname) {
            this.navigationname = navigationname;
        }

        public int getNavigationtype() {
            return navigationtype;
        }

        public void setNavigationtype(int navigationtype) {
            this.navigationtype = navigationtype;
        }

        public String getLinkurl() {
            return linkurl;
        }

        public void setLinkurl(String linkurl) {
            this.linkurl = linkurl;
        }

        public int getCountid() {
            return countid;
        }

        public int getMenuflag() {
            return menuflag;
        }
    }
}
