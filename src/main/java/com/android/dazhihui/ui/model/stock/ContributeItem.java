package com.android.dazhihui.ui.model.stock;

/**
 * One row of the index contribution lists (2929): the stock, its contribution text and its
 * change-rate text.
 */
public class ContributeItem {

    private final String code;
    private final String name;
    private final String contant;
    private final String rise;

    public ContributeItem(String code, String name, String contant, String rise) {
        this.code = code;
        this.name = name;
        this.contant = contant;
        this.rise = rise;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getContant() {
        return contant;
    }

    public String getRise() {
        return rise;
    }
}
