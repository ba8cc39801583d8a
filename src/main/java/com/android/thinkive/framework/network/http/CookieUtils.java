/*
 * Joins a map into Cookie header text in the map's iteration order; a null value becomes "name="
 * and an empty map gives "".
 */
package com.android.thinkive.framework.network.http;

import java.util.Map;

/** Cookie header text. */
public class CookieUtils {

    /** {a=1, b=2} -> "a=1; b=2" */
    public static String formatCookieMapToStr(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
        }
        return sb.toString();
    }
}
