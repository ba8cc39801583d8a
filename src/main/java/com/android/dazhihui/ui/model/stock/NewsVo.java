package com.android.dazhihui.ui.model.stock;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One news or advert entry of the home JSON (viewpoint columns, ad banners): title, summary,
 * picture, link, time, source and its kind label ("专题", ...).
 */
public class NewsVo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String content;
    private String imgUrl;
    private String url;
    private String time;
    private String origins;
    private String resType;

    /** Reads an entry: id, title, summary, imgurl (or img), url, otime, source, resType. */
    public static NewsVo decode(JSONObject o) {
        NewsVo vo = new NewsVo();
        vo.id = o.optString("id");
        vo.title = o.optString("title");
        vo.content = o.optString("summary");
        vo.imgUrl = o.has("imgurl") ? o.optString("imgurl") : o.optString("img");
        vo.url = o.optString("url");
        vo.time = o.optString("otime");
        vo.origins = o.optString("source");
        vo.resType = o.optString("resType");
        return vo;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getTime() {
        return time;
    }

    public String getOrigins() {
        return origins;
    }

    public String getResType() {
        return resType;
    }
}
