package com.android.dazhihui.ui.model.stock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The "成交回报" (龙虎榜 trading seats) rows of the K-line data page, one per news item, decoded
 * from the JSON reply: an array of items, or an object holding the array and the amount unit "dw".
 * Each item: newsid, jzrq (date), zdfname/zdfvalue (the listing reason and its value) and its
 * seats under "minDataItems", each yybmc (营业部名称), mrje (买入金额), mcje (卖出金额).
 */
public class KLineCjhbVo {

    public static class MinData {
        public String yybmc;
        public String mrje;
        public String mcje;
    }

    public static class CjhbItem {
        public String newsid;
        public String jzrq;
        public String zdfname;
        public String zdfvalue;
        public List<MinData> minDataItems = new ArrayList<MinData>();
    }

    private final List<CjhbItem> items = new ArrayList<CjhbItem>();
    private String dw = "";

    public void decode(String json) {
        items.clear();
        try {
            Object value = new JSONTokener(json).nextValue();
            JSONArray rows = null;
            if (value instanceof JSONArray) {
                rows = (JSONArray) value;
            } else if (value instanceof JSONObject) {
                JSONObject object = (JSONObject) value;
                dw = object.optString("dw", dw);
                Iterator<String> keys = object.keys();
                while (rows == null && keys.hasNext()) {
                    rows = object.optJSONArray(keys.next());
                }
            }
            if (rows == null) {
                return;
            }
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                CjhbItem item = new CjhbItem();
                item.newsid = row.optString("newsid", row.optString("newsId"));
                item.jzrq = row.optString("jzrq");
                item.zdfname = row.optString("zdfname");
                item.zdfvalue = row.optString("zdfvalue");
                JSONArray seats = row.optJSONArray("minDataItems");
                for (int k = 0; seats != null && k < seats.length(); k++) {
                    JSONObject seat = seats.getJSONObject(k);
                    MinData data = new MinData();
                    data.yybmc = seat.optString("yybmc");
                    data.mrje = seat.optString("mrje");
                    data.mcje = seat.optString("mcje");
                    item.minDataItems.add(data);
                }
                items.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public List<CjhbItem> getItems() {
        return items;
    }

    /** Unit of the amounts (e.g. 万元). */
    public String getDw() {
        return dw;
    }
}
