/*
 * Wraps one private SharedPreferences file opened by name. Reads return the default when the key
 * is absent, and each write or clear is applied asynchronously without waiting for the disk.
 */
package com.drateto.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One named SharedPreferences file of the library's stored settings.
 */
public class Preference {
    private final SharedPreferences preferences;

    public Preference(Context context, String name) {
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String get(String key, String defaultValue) {
        // getString throws ClassCastException if the key holds a boolean stored by put(key,
        // boolean).
        return preferences.getString(key, defaultValue);
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}
