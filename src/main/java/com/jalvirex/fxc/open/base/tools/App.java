package com.jalvirex.fxc.open.base.tools;

import android.content.Context;
import android.util.DisplayMetrics;

/** Screen size of the app's display (CameraSizeMatcher picks camera sizes against it). */
public class App {

    private final Context mContext;

    private App(Context context) {
        mContext = context;
    }

    public static App getApp(Context context) {
        return new App(context);
    }

    private DisplayMetrics metrics() {
        return mContext.getResources().getDisplayMetrics();
    }

    public int getScreenWidth() {
        return metrics().widthPixels;
    }

    public int getScreenHeight() {
        return metrics().heightPixels;
    }
}
