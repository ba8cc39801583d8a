package com.android.dazhihui.ui.delegate.domain;

import java.util.List;

/**
 * Gson model of the NEEQ (三板) / STAR board configuration: NEEQ settings (sbcfg), STAR board menus (kcblm) and indices (kcbzs); each entry is a flag/name (flag_id) and its value (info).
 */
public class SanbanCfg {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<DetailData> sbcfg;
        private List<DetailData> kcblm;
        private List<DetailData> kcbzs;

        public List<DetailData> getSbcfg() {
            return sbcfg;
        }

        public List<DetailData> getKcblm() {
            return kcblm;
        }

        public List<DetailData> getKcbzs() {
            return kcbzs;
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
