/*
 * Small string helpers: the directory part of a URL, whitespace-only checks and a digits-only
 * test.
 */
package com.android.dazhihui.util;

import java.util.regex.Pattern;

public class StringUtil {

    public static String getUrlDirectory(String symbol) {
        if (symbol == null) {
            return "";
        }
        if (!symbol.startsWith("http://") && !symbol.startsWith("https://")) {
            symbol = "http://" + symbol;
        }
        int indexof = symbol.indexOf("?");
        if (indexof > 0) {
            symbol = symbol.substring(0, indexof);
        }
        int index = 0;
        // search backwards for the last path separator
        for (index = symbol.length() - 1; index >= 0; index--) {
            if ((symbol.charAt(index) == '/' || (symbol.charAt(index) == '\\')))
                break;
        }
        index++;
        String url = symbol.substring(0, index);
        if (url.equals("http://") || url.equals("https://")) {
            url = symbol + "/";
        }
        return url;
    }


    public static boolean isBlank(CharSequence cs) {
        if (cs == null) {
            return true;
        }
        int length = cs.length();
        if (length == 0) {
            return true;
        }
        for (int i = 0; i < length; i++) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(CharSequence cs) {
        return !isBlank(cs);
    }

    public static boolean isNumeric(String str){  
        // The star allows zero digits, so an empty string counts as numeric; signs, decimal points
        // and non-ASCII digits do not match.
        Pattern pattern = Pattern.compile("[0-9]*");   
        return pattern.matcher(str).matches();      
     } 
}
