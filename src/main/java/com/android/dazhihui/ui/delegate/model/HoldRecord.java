package com.android.dazhihui.ui.delegate.model;

import java.util.Hashtable;

/**
 * One row of a holding / query list (InfoQueryAdapter): the row's fields, the value it is sorted
 * by, the columns holding code and name, the name and side text shown, its category (1026) and
 * whether its detail part is open.
 */
public class HoldRecord {
    private Hashtable<String, String> data = new Hashtable<String, String>();
    private String sortValue;
    private int codeIndex = -1;
    private int nameIndex = -1;
    private String displayName;
    private String extraText;
    private String category;
    private boolean expanded;

    public Hashtable<String, String> getData() {
        return data;
    }

    public void setData(Hashtable<String, String> data) {
        this.data = data;
    }

    /** A field of the row. */
    public String get(String key) {
        return data == null || key == null ? null : data.get(key);
    }

    public String getSortValue() {
        return sortValue;
    }

    public void setSortValue(String sortValue) {
        this.sortValue = sortValue;
    }

    public int getCodeIndex() {
        return codeIndex;
    }

    public void setCodeIndex(int codeIndex) {
        this.codeIndex = codeIndex;
    }

    public int getNameIndex() {
        return nameIndex;
    }

    public void setNameIndex(int nameIndex) {
        this.nameIndex = nameIndex;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getExtraText() {
        return extraText;
    }

    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
