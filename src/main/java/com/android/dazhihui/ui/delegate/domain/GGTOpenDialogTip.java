package com.android.dazhihui.ui.delegate.domain;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Prompt texts of a trade function, from the server-pushed tip configuration ("RISK_TIP"): a JSON
 * object keyed by function ("12876", "12876HGT", "12186", ...), each holding parallel arrays flags,
 * values, infos (message), lbs / rbs (left / right button texts) and configs. GgtTradeMenu,
 * RiskEvaluationNew and AppropriatenessFlow pick one entry as a DialogInfo.
 */
public class GGTOpenDialogTip {
    private String[] flags = new String[0];
    private String[] values = new String[0];
    private String[] infos = new String[0];
    private String[] lbs = new String[0];
    private String[] rbs = new String[0];
    private String[] configs = new String[0];

    /** One prompt: its flag and value, message, button texts and config. */
    public class DialogInfo {
        public String id;
        public String value;
        public String msg;
        public String lbtn;
        public String rbtn;
        public String config;
    }

    public String[] getFlags() {
        return this.flags;
    }

    public String[] getValues() {
        return this.values;
    }

    public String[] getInfos() {
        return this.infos;
    }

    public String[] getLbs() {
        return this.lbs;
    }

    public String[] getRbs() {
        return this.rbs;
    }

    public String[] getConfigs() {
        return this.configs;
    }

    private DialogInfo entry(int i) {
        DialogInfo info = new DialogInfo();
        info.id = this.flags[i];
        info.value = i < this.values.length ? this.values[i] : "";
        info.msg = i < this.infos.length ? this.infos[i] : "";
        info.lbtn = i < this.lbs.length ? this.lbs[i] : "";
        info.rbtn = i < this.rbs.length ? this.rbs[i] : "";
        info.config = i < this.configs.length ? this.configs[i] : "";
        return info;
    }

    private static String[] strings(JSONObject object, String name) {
        JSONArray array = object.optJSONArray(name);
        if (array == null) {
            return new String[0];
        }
        String[] result = new String[array.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = array.optString(i, "");
        }
        return result;
    }

    /** Reading the configuration. */
    public static class Util {

        /** The prompts of one function, or null when the configuration has none. */
        public static GGTOpenDialogTip getDialogType(String json, String key) throws JSONException {
            if (json == null || json.length() == 0) {
                return null;
            }
            JSONObject object = new JSONObject(json).optJSONObject(key);
            if (object == null) {
                return null;
            }
            GGTOpenDialogTip tip = new GGTOpenDialogTip();
            tip.flags = strings(object, "flags");
            tip.values = strings(object, "values");
            tip.infos = strings(object, "infos");
            tip.lbs = strings(object, "lbs");
            tip.rbs = strings(object, "rbs");
            tip.configs = strings(object, "configs");
            return tip;
        }

        /** The prompt of a function whose flag is flag, or null. */
        public static DialogInfo getDialogInfo(String json, String key, String flag) {
            return find(json, key, flag, null);
        }

        /** The prompt of a function whose flag is flag and whose value is value, or null. */
        public static DialogInfo getDialogInfo(String json, String key, String flag, String value) {
            return find(json, key, flag, value);
        }

        private static DialogInfo find(String json, String key, String flag, String value) {
            try {
                GGTOpenDialogTip tip = getDialogType(json, key);
                if (tip == null) {
                    return null;
                }
                for (int i = 0; i < tip.flags.length; i++) {
                    if (tip.flags[i].equals(flag) && (value == null || (i < tip.values.length && tip.values[i].equals(value)))) {
                        return tip.entry(i);
                    }
                }
            } catch (JSONException e) {
                return null;
            }
            return null;
        }
    }
}
