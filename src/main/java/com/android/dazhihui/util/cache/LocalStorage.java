package com.android.dazhihui.util.cache;

import android.content.Context;
import android.content.SharedPreferences;

/** Local key/value storage of the connection manager (preferences "dzh_local_storage"). */
public class LocalStorage {

    private final SharedPreferences prefs;

    public LocalStorage(Context context) {
        prefs = context.getSharedPreferences("dzh_local_storage", Context.MODE_PRIVATE);
    }
}
