package com.android.thinkive.framework.keyboard2;

import android.view.ViewGroup;

/** Absolute place of a key in KeyContentView: x, y, its cell size and the padding around it. */
public class KeyLayoutParams extends ViewGroup.LayoutParams {

    public int x;
    public int y;
    public int paddingLeft;
    public int paddingTop;
    public int paddingRight;
    public int paddingBottom;
    public int cellWidth;
    public int cellHeight;

    public KeyLayoutParams(int width, int height) {
        super(width, height);
    }
}
