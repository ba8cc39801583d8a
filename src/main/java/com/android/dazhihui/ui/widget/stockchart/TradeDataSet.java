package com.android.dazhihui.ui.widget.stockchart;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The margin-trading (融资融券) rows of the K-line data page, one per news item: decoded from the
 * JSON reply (an array of objects, or an object holding that array), each row keyed by its news
 * id.
 */
public class TradeDataSet {

    public static class TradeEntry {
        public String newsId;
        /** 截止日期 */
        public String jzrq;
        /** 融券卖出量 */
        public String rqmcl;
        /** 融券余额 */
        public String rqye;
        /** 融券余量 */
        public String rqyl;
        /** 融资买入额 */
        public String rzmre;
        /** 融资余额 */
        public String rzye;
    }

    private final List<TradeEntry> items = new ArrayList<>();

    public void decode(String json) throws JSONException {
        items.clear();
        JSONArray rows = MinuteDataSet.findRows(json);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            TradeEntry entry = new TradeEntry();
            entry.newsId = row.optString("newsid", row.optString("newsId"));
            entry.jzrq = row.optString("jzrq");
            entry.rqmcl = row.optString("rqmcl");
            entry.rqye = row.optString("rqye");
            entry.rqyl = row.optString("rqyl");
            entry.rzmre = row.optString("rzmre");
            entry.rzye = row.optString("rzye");
            items.add(entry);
        }
    }

    public List<TradeEntry> getItems() {
        return items;
    }
}
