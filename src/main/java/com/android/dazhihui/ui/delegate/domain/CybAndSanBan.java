package com.android.dazhihui.ui.delegate.domain;

import java.util.List;

/**
 * Gson model of the ChiNext (创业板) and NEEQ selected-layer (新三板精选层) configuration: ChiNext menus (cyblm) and indices (cybzs), selected-layer menus (xsblm) and indices (xsbzs); each entry is a flag/name (flag_id) and its value (info).
 */
public class CybAndSanBan {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<DetailData> cyblm;
        private List<DetailData> cybzs;
        private List<DetailData> xsblm;
        private List<DetailData> xsbzs;

        public List<DetailData> getCyblm() {
            return cyblm;
        }

        public List<DetailData> getCybzs() {
            return cybzs;
        }

        public List<DetailData> getXsblm() {
            return xsblm;
        }

        public List<DetailData> getXsbzs() {
            return xsbzs;
        }
    }

    /** One entry: its flag/title and its text or value. */
    public static class DetailData {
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
