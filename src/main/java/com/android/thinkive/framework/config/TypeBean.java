package com.android.thinkive.framework.config;

/** A {@code <type serno description>} (market) of a quote config XML. */
public class TypeBean {

    private String serno;
    private String description;

    public String getSerno() {
        return serno;
    }

    public void setSerno(String serno) {
        this.serno = serno;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
