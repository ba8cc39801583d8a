package com.drateto.quote.util;

/**
 * Dates of the adjust-factor rows.
 */
public class DateUtil {
    private DateUtil() {
    }

    /** "yyyyMMdd" of "yyyy-MM-dd", "yyyy/MM/dd" or "yyyyMMdd[HHmm...]"; "" when there is none. */
    public static String normalizeDate(String date) {
        if (date == null) {
            return "";
        }
        String digits = date.replaceAll("[^0-9]", "");
        return digits.length() >= 8 ? digits.substring(0, 8) : "";
    }
}
