/*
 * Typed reads and writes on one private SharedPreferences file: each method opens the file through
 * prefs, then either reads a single key with a fallback or writes a single key through a fresh
 * editor.
 */
package com.android.thinkive.framework.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The framework's SharedPreferences ("tk_framework"). */
public class PreferencesUtil {

    /**
     * Every method uses this one file name, so all keys share a single namespace and the same key
     * written as two different types collides.
     */
    private static final String NAME = "tk_framework";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when the key is absent. Reading a key stored as another type throws
     * ClassCastException, as in every getter here.
     */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    /**
     * apply() updates the in-memory copy at once, so a read right after sees the value in the same
     * process, while the disk write happens in the background.
     */
    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
