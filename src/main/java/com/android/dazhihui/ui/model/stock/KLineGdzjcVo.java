package com.android.dazhihui.ui.model.stock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The "股东增减持" (shareholder increase/decrease) rows of the K-line data page, one per news item,
 * decoded from the JSON reply (an array of items, or an object holding that array). Each item:
 * newsid, bdfx (变动方向), bdjz (变动均价), bdsl (变动数量), gdlx (股东类型), gdmc (股东名称),
 * zzgb (占总股本比例).
 */
public class KLineGdzjcVo {

    public static class GdzjcItem {
        public String newsid;
        public String bdfx;
        public String bdjz;
        public String bdsl;
        public String gdlx;
        public String gdmc;
        public String zzgb;
    }

    private final List<GdzjcItem> items = new ArrayList<GdzjcItem>();

    public void decode(String json) throws JSONException {
        items.clear();
        Object value = new JSONTokener(json).nextValue();
        JSONArray rows = null;
        if (value instanceof JSONArray) {
            rows = (JSONArray) value;
        } else if (value instanceof JSONObject) {
            Iterator<String> keys = ((JSONObject) value).keys();
            while (rows == null && keys.hasNext()) {
                rows = ((JSONObject) value).optJSONArray(keys.next());
            }
        }
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            GdzjcItem item = new GdzjcItem();
            item.newsid = row.optString("newsid", row.optString("newsId"));
            item.bdfx = row.optString("bdfx");
            item.bdjz = row.optString("bdjz");
            item.bdsl = row.optString("bdsl");
            item.gdlx = row.optString("gdlx");
            item.gdmc = row.optString("gdmc");
            item.zzgb = row.optString("zzgb");
            items.add(item);
        }
    }

    public List<GdzjcItem> getItems() {
        return items;
    }
}
