package com.android.thinkive.framework.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Date/time text helpers (default pattern yyyy-MM-dd HH:mm:ss). */
public class TimeUtils {

    private static SimpleDateFormat defaultFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    }

    public static String getNowString() {
        return getNowString(defaultFormat());
    }

    public static String getNowString(SimpleDateFormat format) {
        return format.format(new Date());
    }

    public static Date getNowDate() {
        return new Date();
    }

    /** The time given as text, or null when it can't be read. */
    public static Date string2Date(String time) {
        try {
            return defaultFormat().parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    /** The time given as text plus timeSpan units of unit milliseconds. */
    public static Date getDate(String time, long timeSpan, int unit) {
        Date date = string2Date(time);
        return new Date((date == null ? 0 : date.getTime()) + timeSpan * unit);
    }
}
