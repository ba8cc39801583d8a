package com.android.dazhihui.ui.widget.stockchart;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The block-trade (大宗交易) rows of the K-line data page, one per news item: decoded from the
 * JSON reply (an array of objects, or an object holding that array), each row keyed by its news
 * id.
 */
public class MinuteDataSet {

    public static class MinuteEntry {
        public String newsId;
        /** 成交金额 */
        public String cjje;
        /** 成交量 */
        public String cjl;
        /** 当日收盘 */
        public String drsp;
        /** 成交价格 */
        public String jg;
        /** 交易日期 */
        public String jyrq;
        /** 卖出方 */
        public String mcf;
        /** 买入方 */
        public String mrf;
        /** 折溢价比例 */
        public String zyjbl;
    }

    private final List<MinuteEntry> items = new ArrayList<>();

    public void decode(String json) throws JSONException {
        items.clear();
        JSONArray rows = findRows(json);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            MinuteEntry entry = new MinuteEntry();
            entry.newsId = row.optString("newsid", row.optString("newsId"));
            entry.cjje = row.optString("cjje");
            entry.cjl = row.optString("cjl");
            entry.drsp = row.optString("drsp");
            entry.jg = row.optString("jg");
            entry.jyrq = row.optString("jyrq");
            entry.mcf = row.optString("mcf");
            entry.mrf = row.optString("mrf");
            entry.zyjbl = row.optString("zyjbl");
            items.add(entry);
        }
    }

    public List<MinuteEntry> getItems() {
        return items;
    }

    /** The rows of a K-line data reply: the reply itself if it is an array, else its first array. */
    static JSONArray findRows(String json) throws JSONException {
        Object value = new JSONTokener(json).nextValue();
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                JSONArray rows = object.optJSONArray(keys.next());
                if (rows != null) {
                    return rows;
                }
            }
        }
        return new JSONArray();
    }
}
