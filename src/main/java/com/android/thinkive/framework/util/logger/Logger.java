/*
 * Static wrappers over android.util.Log that concatenate their varargs into one message with no
 * separators.
 */
package com.android.thinkive.framework.util.logger;

import android.util.Log;

import java.util.Arrays;

/** The framework's tagged logger: the values after the message are joined onto it. */
public class Logger {

    private static String join(Object... values) {
        StringBuilder sb = new StringBuilder();
        for (Object v : values) {
            // An Object[] prints as its elements; primitive arrays fall to String.valueOf, and
            // null prints as "null".
            sb.append(v instanceof Object[] ? Arrays.toString((Object[]) v) : String.valueOf(v));
        }
        return sb.toString();
    }

    public static void d(String tag, Object... values) {
        Log.d(tag, join(values));
    }

    public static void i(String tag, Object... values) {
        Log.i(tag, join(values));
    }

    public static void w(String tag, Object... values) {
        Log.w(tag, join(values));
    }

    /**
     * For a call with a String and a Throwable, Java picks this overload over the varargs one, so
     * the stack trace is logged.
     */
    public static void e(String tag, String message, Throwable tr) {
        Log.e(tag, message, tr);
    }

    public static void e(String tag, Object... values) {
        Log.e(tag, join(values));
    }
}
