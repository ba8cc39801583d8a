package com.android.dazhihui.ui.widget.pickerview;

/**
 * Told which item a LoopView settled on.
 */
public interface OnItemSelectListener {
    void onItemSelected(int index);
}
