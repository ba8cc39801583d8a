package com.android.dazhihui.ui.model.stock;

/**
 * One index shown at the top of a board page (科创板, 新三板, 创业板), as the board's config lists
 * it (SanbanManager): its code, asked for with 2990 by code.
 */
public class IndexItem {
    private String indexCode;

    public String getIndexCode() {
        return indexCode;
    }

    public void setIndexCode(String indexCode) {
        this.indexCode = indexCode;
    }
}
