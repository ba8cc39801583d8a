package com.android.dazhihui.ui.model.stock;

/**
 * One stock of a morning-post topic ("异动主题"): its name, code and why it belongs to the topic.
 */
public class MorningPostTopicVo {
    private String sname;
    private String scode;
    private String summary;

    public MorningPostTopicVo(String sname, String scode, String summary) {
        this.sname = sname;
        this.scode = scode;
        this.summary = summary;
    }

    public String getSname() {
        return sname;
    }

    public String getScode() {
        return scode;
    }

    public String getSummary() {
        return summary;
    }
}
