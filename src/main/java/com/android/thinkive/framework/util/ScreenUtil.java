/*
 * Pixel and dp conversions and screen size in pixels, all taken from the current display metrics.
 */
package com.android.thinkive.framework.util;

import android.content.Context;

/** dp/px conversion and screen sizes. */
public class ScreenUtil {

    /**
     * Not rounded; for example, 10 dp at density 1.5 gives 15.0.
     */
    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Adding 0.5 before the int cast rounds positive results to the nearest dp; for example, 3 px
     * at density 2 gives 1.5 + 0.5 = 2.
     */
    public static int pxToDp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
