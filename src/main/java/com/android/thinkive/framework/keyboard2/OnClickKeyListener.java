package com.android.thinkive.framework.keyboard2;

/** A key of the secure keyboard was pressed: the keyboard layout it switches to, and its code. */
public interface OnClickKeyListener {
    void onKeyEvent(int switchKeyboXmlId, int tag);
}
