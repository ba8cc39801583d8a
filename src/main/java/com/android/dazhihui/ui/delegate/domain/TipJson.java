package com.android.dazhihui.ui.delegate.domain;

import java.util.List;

/**
 * Gson model of the tip/agreement configuration (TIP_JSON): lists of texts per kind - user agreement (yshy1), disclaimer (mzsm1), privacy agreement (ysfwxy), contract extension tip (hyzq), risk tip (FCTS); each entry has a title (flag_id) and text (info).
 */
public class TipJson {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<Content> yshy1;
        private List<Content> mzsm1;
        private List<Content> ysfwxy;
        private List<Content> hyzq;
        private List<Content> FCTS;

        public List<Content> getYshy1() {
            return yshy1;
        }

        public List<Content> getMzsm1() {
            return mzsm1;
        }

        public List<Content> getYsfwxy() {
            return ysfwxy;
        }

        public List<Content> getHyzq() {
            return hyzq;
        }

        public List<Content> getFCTS() {
            return FCTS;
        }
    }

    /** One entry: its flag/title and its text or value. */
    public static class Content {
        private String flag_id;
        private String info;

        public String getFlag_id() {
            return flag_id;
        }

        public String getInfo() {
            return info;
        }
    }
}
