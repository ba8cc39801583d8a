/*
 * Converts dp to whole pixels, rounding: 32 dp at density 2.75 gives 88.
 */
package com.android.dazhihui.ui.widget.dragexpandgrid.util;

import android.content.Context;

/**
 * dp to pixel conversion.
 */
public class DensityUtils {
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
