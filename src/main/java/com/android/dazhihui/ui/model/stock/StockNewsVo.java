/*
 * Parses one JSON news page into the error code, last page, type labels and items the getters
 * expose; curPage comes only from setCurPage. decode may run again on the same object: fields a
 * new page lacks keep their earlier values, and a failure sets error to -1 without undoing fields
 * already replaced.
 */
package com.android.dazhihui.ui.model.stock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A page of a stock's news (MinuteNewsFragment, NewsAdapter), decoded from
 * {"error":0,"data":{"lastPage":"3","types":{"1":"[信息地雷]",...},
 * "news":[{"id","title","summary","img","otime","source","type","url"}]}}; cached as an object.
 */
public class StockNewsVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Stays -1 until a decode reads it; -1 also marks a parse failure or an absent "error" key.
     */
    private int error = -1;
    private String curPage;
    private String lastPage;
    private ArrayList<StockNewItem> news = new ArrayList<>();
    private HashMap<Integer, String> types = new HashMap<>();

    public void decode(String text) {
        try {
            // Skips any text before the first '{'; with none, indexOf gives -1, clamped to 0, so
            // the whole text goes to JSONObject. A null text throws NullPointerException, which
            // the catch does not cover.
            JSONObject json = new JSONObject(text.substring(Math.max(0, text.indexOf('{'))));
            error = json.optInt("error", -1);
            JSONObject data = json.optJSONObject("data");
            if (data == null) {
                return;
            }
            lastPage = data.optString("lastPage", null);
            JSONObject typeJson = data.optJSONObject("types");
            if (typeJson != null) {
                types.clear();
                Iterator<String> keys = typeJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Keys must be integer strings: a key such as "x" throws
                    // NumberFormatException, caught below, leaving types partly refilled.
                    types.put(Integer.valueOf(key), typeJson.getString(key));
                }
            }
            JSONArray array = data.optJSONArray("news");
            // Built separately and swapped in only at the end, so a failure partway through keeps
            // the previous news list.
            ArrayList<StockNewItem> items = new ArrayList<>();
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                items.add(new StockNewItem(o.optString("id"), o.optString("title"), o.optString("summary"),
                        o.optString("img"), o.optString("otime"), o.optString("source"), o.optInt("type"),
                        o.optString("url")));
            }
            news = items;
        } catch (JSONException | NumberFormatException e) {
            error = -1;
        }
    }

    public int getError() {
        return error;
    }

    public String getCurPage() {
        return curPage;
    }

    public void setCurPage(String curPage) {
        this.curPage = curPage;
    }

    public String getLastPage() {
        return lastPage;
    }

    public ArrayList<StockNewItem> getNews() {
        return news;
    }

    public Map<Integer, String> getTypes() {
        return types;
    }
}
