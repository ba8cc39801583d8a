/*
 * Gathers string pairs in a HashMap, which getParams returns directly so callers can change it,
 * and toString joins them into key=value& text.
 */
package com.android.dazhihui.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 参数构造器
 * <p>
 * toString 拼接为 key=value& 形式
 */
public class QueryParams {
    private HashMap<String, String> params = new HashMap<>();

    public void put(String key, String value) {
        // A repeated key replaces the earlier value.
        params.put(key, value);
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        if (params == null)
            return result.toString();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Every pair ends with "&", so {a=1} gives "a=1&"; pair order follows HashMap
            // iteration, not insertion.
            result.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }

        return result.toString();
    }
}
