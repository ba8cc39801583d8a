package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The horizontal row holding TabPageIndicator's tabs, styled by the given style resource.
 */
public class TabStrip extends LinearLayout {
    public TabStrip(Context context, int styleRes) {
        super(context, null, 0, styleRes);
        setOrientation(HORIZONTAL);
    }
}
