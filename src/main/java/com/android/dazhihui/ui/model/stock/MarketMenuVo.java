package com.android.dazhihui.ui.model.stock;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

/**
 * The market-tab menu JSON (AppConfig.getMarketMenuUrl), read with Gson and cached as
 * "MarketMenu": {"header":{"error":"0","vs":"5"},"data":{"indexdb":[{"name","type","id","countid",
 * "menuflag","urlPath","urlSpecificPath"}]}}. type "1" is a native market page, "2" and "3" web
 * pages (urlPath); menuflag "2"/"3" mark new and hot tabs. time is when it was fetched.
 */
public class MarketMenuVo implements Serializable {

    private static final long serialVersionUID = 1L;

    public Header header;
    public Data data;
    public long time;

    public static class Header implements Serializable {
        private static final long serialVersionUID = 1L;
        public String error;
        public String vs;
    }

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;
        public List<MenuItem> indexdb;
    }

    public static class MenuItem implements Serializable {
        private static final long serialVersionUID = 1L;
        private String name;
        private String type;
        private int id;
        private int countid;
        private String menuflag;
        private String urlPath;
        private String urlSpecificPath;

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public int getId() {
            return id;
        }

        public int getCountid() {
            return countid;
        }

        public String getMenuflag() {
            return menuflag;
        }

        public String getUrlPath() {
            return urlPath;
        }

        public String getUrlSpecificPath() {
            return urlSpecificPath;
        }
    }

    /** True when the menu was fetched today. */
    public boolean isSameDay() {
        Calendar fetched = Calendar.getInstance();
        fetched.setTimeInMillis(time);
        Calendar now = Calendar.getInstance();
        return fetched.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && fetched.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }
}
