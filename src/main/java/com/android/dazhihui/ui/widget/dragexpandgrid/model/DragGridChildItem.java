package com.android.dazhihui.ui.widget.dragexpandgrid.model;

/**
 * One entry of a function group's expanded child grid.
 */
public class DragGridChildItem {
    private String name;

    public DragGridChildItem(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
