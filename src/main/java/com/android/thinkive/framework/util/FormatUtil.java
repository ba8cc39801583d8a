package com.android.thinkive.framework.util;

import java.util.ArrayList;

/** Text helpers of the config parsers. */
public class FormatUtil {

    /** "a|b|c" or "a,b,c" as a list (empty for null/empty). */
    public static ArrayList<String> getAddressList(String value) {
        ArrayList<String> list = new ArrayList<String>();
        if (value == null || value.trim().length() == 0) {
            return list;
        }
        for (String part : value.split("[|,]")) {
            if (part.trim().length() > 0) {
                list.add(part.trim());
            }
        }
        return list;
    }
}
