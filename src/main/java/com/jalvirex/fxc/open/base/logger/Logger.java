/*
 * Static helpers writing to Android Log; only e(tag, msg) uses a tag other than TAG.
 */
package com.jalvirex.fxc.open.base.logger;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/** The plug-in's logger: plain lines and pretty-printed JSON (tag "open"). */
public class Logger {

    private static final String TAG = "open";

    public static void d(String msg) {
        // String.valueOf makes a null message print as "null".
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void json(String json) {
        // A null JSON string logs nothing.
        if (json == null) {
            return;
        }
        try {
            String trimmed = json.trim();
            if (trimmed.startsWith("{")) {
                // toString(2) indents nesting by two spaces; text that does not parse falls to the
                // catch and is logged as given, untrimmed.
                Log.d(TAG, new JSONObject(trimmed).toString(2));
            } else if (trimmed.startsWith("[")) {
                Log.d(TAG, new JSONArray(trimmed).toString(2));
            } else {
                Log.d(TAG, trimmed);
            }
        } catch (Exception e) {
            Log.d(TAG, json);
        }
    }
}
