/*
 * Builds the JSON request for a hot-news entry and decodes the reply into a header and data pair
 * with Gson.
 */
package com.android.dazhihui.ui.model.stock;

import com.google.gson.Gson;

public class HotNewsVo {
    public Data data;
    public Header header;

    public static HotNewsVo decode(String json) {
        // Drops the first and last characters to unwrap a one-element array, so "[{...}]" becomes
        // "{...}"; this assumes the text ends with the closing bracket.
        if (json.startsWith("[")) {
            json = json.substring(1, json.length() - 1);
        }
        return new Gson().fromJson(json, HotNewsVo.class);
    }

    /**
     * Wraps the escaped url, source and title in a one-element array with service 114 and type 11.
     */
    public static String getRequest(String targetUrl, String title, String source) {
        return "[{\"header\":{\"service\":\"114\"},\"data\":{\"type\":\"11\",\"url\":\"" + escape(targetUrl) + "\",\"source\":\"" + escape(source) + "\",\"title\":\"" + escape(title) + "\"}}]";
    }

    // Escapes backslashes and quotes so a value cannot break out of its JSON string
    private static String escape(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public static class Header {
        public String error;
        public String service;
        public String type;
    }

    public static class Data {
        public String id;
        public int good = 0;
        public int view = 0;
        public int reply = 0;
    }
}
