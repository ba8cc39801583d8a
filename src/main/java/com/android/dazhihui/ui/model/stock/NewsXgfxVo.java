package com.android.dazhihui.ui.model.stock;

/**
 * One new share issue ("新股发行", Gson bean): the share's name (gpmc), its subscription date
 * (oipsdate) and its listing date (ldate).
 */
public class NewsXgfxVo {
    private String gpmc;
    private String oipsdate;
    private String ldate;

    public String getGpmc() {
        return gpmc;
    }

    public String getOipsdate() {
        return oipsdate;
    }

    public String getLdate() {
        return ldate;
    }
}
