package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.util.Functions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A morning-post topic (MorningPostDetailScreen), from the topic JSON: {data:{title, summary,
 * stocks:[{sname, scode, summary}]}} (the object may come inside an array).
 */
public class JpMornPostTopicVo {
    private String title = "";
    private String summary = "";
    private final List<MorningPostTopicVo> dataList = new ArrayList<MorningPostTopicVo>();

    /** Fills the topic from the JSON text; text that is no topic leaves it empty. */
    public void decode(String text) {
        dataList.clear();
        title = "";
        summary = "";
        try {
            String json = text.trim();
            JSONObject root = json.startsWith("[") ? new JSONArray(json).getJSONObject(0) : new JSONObject(json);
            JSONObject data = root.optJSONObject("data") != null ? root.optJSONObject("data") : root;
            title = data.optString("title");
            summary = data.optString("summary");
            JSONArray stocks = data.optJSONArray("stocks");
            for (int i = 0; stocks != null && i < stocks.length(); i++) {
                JSONObject o = stocks.getJSONObject(i);
                dataList.add(new MorningPostTopicVo(o.optString("sname"), o.optString("scode"), o.optString("summary")));
            }
        } catch (JSONException e) {
            Functions.logException(e);
        }
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public List<MorningPostTopicVo> getDataList() {
        return dataList;
    }
}
