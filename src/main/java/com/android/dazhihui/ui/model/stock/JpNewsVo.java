package com.android.dazhihui.ui.model.stock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A news column ("精品" viewpoints on the home page) or an advert slot: its name, its "more" link,
 * the head entries (big pictures) and the entries.
 */
public class JpNewsVo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String columnName;
    private String currentUrl;
    private final List<NewsVo> headList = new ArrayList<NewsVo>();
    private final List<NewsVo> dataList = new ArrayList<NewsVo>();

    /** A home column: {name, moreurl, header:[entries], data:[entries]}. */
    public void decodeHome(JSONObject column) throws JSONException {
        columnName = column.optString("name");
        clear();
        readList(column.optJSONArray("header"), headList);
        readList(column.optJSONArray("data"), dataList);
    }

    /**
     * The advert file: [{id:"201", data:[entries]}, {id:"202", data:[entries]}]; slot 201 (main
     * screen banner) goes to first, 202 to second.
     */
    public void decodeAdvertising(String text, List<NewsVo> first, List<NewsVo> second) {
        try {
            JSONArray slots = new JSONArray(text.trim());
            for (int i = 0; i < slots.length(); i++) {
                JSONObject slot = slots.getJSONObject(i);
                String id = slot.optString("id");
                if ("201".equals(id)) {
                    readList(slot.optJSONArray("data"), first);
                } else if ("202".equals(id)) {
                    readList(slot.optJSONArray("data"), second);
                }
            }
        } catch (JSONException e) {
            first.clear();
            second.clear();
        }
    }

    private static void readList(JSONArray array, List<NewsVo> into) throws JSONException {
        for (int i = 0; array != null && i < array.length(); i++) {
            into.add(NewsVo.decode(array.getJSONObject(i)));
        }
    }

    public void clear() {
        headList.clear();
        dataList.clear();
    }

    public String getColumnName() {
        return columnName;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public void setCurrentUrl(String currentUrl) {
        this.currentUrl = currentUrl;
    }

    public List<NewsVo> getHeadList() {
        return headList;
    }

    public List<NewsVo> getDataList() {
        return dataList;
    }
}
