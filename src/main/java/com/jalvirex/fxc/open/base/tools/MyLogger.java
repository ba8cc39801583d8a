package com.jalvirex.fxc.open.base.tools;

import android.util.Log;

/** The plug-in's logger (tag "open"). */
public class MyLogger {

    private static final String TAG = "open";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
