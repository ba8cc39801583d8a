package com.drateto.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Epoch times of the futures replies written as China-time text.
 */
public class DateUtil2 {
    private DateUtil2() {
    }

    /**
     * The epoch time (seconds, or milliseconds when it has more than 10 digits) in the pattern;
     * "" when it is not a number.
     */
    public static String formatDate(String epoch, String pattern) {
        long t = ChartMath.parseLong(epoch);
        if (t <= 0) {
            return "";
        }
        if (epoch.trim().length() <= 10) {
            t *= 1000L;
        }
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        return f.format(new Date(t));
    }
}
