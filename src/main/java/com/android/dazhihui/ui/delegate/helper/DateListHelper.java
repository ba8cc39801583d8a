/*
 * Produces the string labels shown in year, month and day pickers, each a number with a Chinese
 * unit suffix, except the bare numbers of getDays1To30. The bounded builders take Calendar limits
 * and compare their year and zero-based month against the caller's one-based month. A list is
 * therefore trimmed only in the year or month where a limit falls. The fixed builders return
 * constant lists, and isLeapYear tests a year string parsed as an integer.
 */
package com.android.dazhihui.ui.delegate.helper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Builds the label lists used by date pickers.
 */
public class DateListHelper {

    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");

    /**
     * Days run from 1 up to nowDay, the caller's cap for the month. When year and one-based month
     * equal startDate's month, the list starts at startDate's day, whether or not minDate falls in
     * that same month. When they equal endDate's month, it ends at endDate's day instead of
     * nowDay. Example: year 2020, month 3, nowDay 31, startDate 10 March 2020 and endDate 20 March
     * 2020 give 10日 through 20日.
     */
    public static List<String> getDayList(int year, int month, int nowDay, Calendar minDate, Calendar startDate, Calendar endDate) {
        List<String> dayList = new ArrayList<>();
        int minDay = 1;
        int maxDay = nowDay;
        if (minDate != null && year == minDate.get(Calendar.YEAR) && month == minDate.get(Calendar.MONTH) + 1) {
            if (startDate != null && year == startDate.get(Calendar.YEAR) && month == startDate.get(Calendar.MONTH) + 1) {
                minDay = startDate.get(Calendar.DAY_OF_MONTH);
            }
        } else if (startDate != null && year == startDate.get(Calendar.YEAR) && month == startDate.get(Calendar.MONTH) + 1) {
            minDay = startDate.get(Calendar.DAY_OF_MONTH);
        }
        if (endDate != null && year == endDate.get(Calendar.YEAR) && month == endDate.get(Calendar.MONTH) + 1) {
            maxDay = endDate.get(Calendar.DAY_OF_MONTH);
        }
        // If the start day exceeds the end day, such as a startDate later than endDate in one
        // month, the loop does not run and the list is empty.
        for (int i = minDay; i <= maxDay; i++) {
            dayList.add(i + "日");

        }
        return dayList;
    }

    /**
     * Years are labelled as a base year plus an offset. Without startDate the base is the current
     * year and offsets run from -49 to 50, giving 100 labels. With startDate the base becomes its
     * year and the first offset is 0, or -1 when startDate is 1 January. Example: startDate 1
     * January 2020 and endDate 1 June 2022 give offsets -1 to 2, that is 2019年 to 2022年.
     */
    public static List<String> getYearList(Calendar startDate, Calendar endDate) {
        List<String> yearList = new ArrayList<>();
        int nowYear = Calendar.getInstance().get(Calendar.YEAR);
        // offsets relative to the base year
        int startYear = -49;
        int endYear = 50;

        if (startDate != null) {
            int month = startDate.get(Calendar.MONTH) + 1;
            int day = startDate.get(Calendar.DATE);
            startYear = 0;
            nowYear = startDate.get(Calendar.YEAR);
            if (month == 1 && day == 1) {
                startYear--;
            }
        }
        // Without startDate this offset is measured from the current year, so the list still
        // begins 49 years back and only its end moves.
        if (endDate != null) {
            endYear = endDate.get(Calendar.YEAR) - nowYear;
        }
        for (int i = startYear; i <= endYear; i++) {
            yearList.add((nowYear + i) + "年");
        }
        return yearList;
    }

    /**
     * Months are zero-based inside and shifted by one for the labels. The first month is
     * startDate's month when nowYear is startDate's year. Otherwise, when nowYear is the current
     * year and minDate is not in nowYear, it is the current month; otherwise it is January. The
     * last month is endDate's month in endDate's year, else December. Example: startDate in April
     * 2024, endDate in September 2024 and nowYear 2024 give 4月 to 9月.
     */
    public static List<String> getMonthList(int nowYear, Calendar minDate, Calendar startDate, Calendar endDate) {
        List<String> list = new ArrayList<>();
        Calendar currentCal = Calendar.getInstance();
        int minMonth = 0;
        int maxMonth = 11;
        if (minDate != null && nowYear == minDate.get(Calendar.YEAR)) {
            if (startDate != null && nowYear == startDate.get(Calendar.YEAR)) {
                minMonth = startDate.get(Calendar.MONTH);
            }
        } else if (startDate != null && nowYear == startDate.get(Calendar.YEAR)) {
            minMonth = startDate.get(Calendar.MONTH);
        } else if (nowYear == currentCal.get(Calendar.YEAR)) {
            minMonth = currentCal.get(Calendar.MONTH);
        }
        if (endDate != null && nowYear == endDate.get(Calendar.YEAR)) {
            maxMonth = endDate.get(Calendar.MONTH);
        }
        for (int i = minMonth + 1; i <= maxMonth + 1; i++) {
            list.add(i + "月");
        }
        return list;
    }

    /**
     * Unlike the other day lists, these labels carry no 日 suffix and stop at 30.
     */
    public static List<String> getDays1To30() {
        List<String> list = new ArrayList<>();
        for (int i = 1; i < 31; i++) {
            list.add(i + "");
        }
        return list;
    }

    public static List<String> getWeekdayNames() {
        List<String> res = new ArrayList<>();
        res.add("周一");
        res.add("周二");
        res.add("周三");
        res.add("周四");
        res.add("周五");
        return res;
    }

    /**
     * Gives 99 labels, from 49 years before the current year to 49 after, one fewer at the top
     * than the unbounded getYearList.
     */
    public static List<String> getYearRange() {
        List<String> res = new ArrayList<>();
        int nowYear = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = 49; i >= 0; i--) {
            res.add((nowYear - i) + "年");
        }
        for (int i = 1; i < 50; i++) {
            res.add((nowYear + i) + "年");
        }
        return res;
    }

    public static List<String> getMonthNames() {
        List<String> res = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            res.add(i + "月");
        }
        return res;
    }

    /**
     * The four fixed day lists differ only in their last day, covering month lengths of 28 to 31.
     */
    public static List<String> getDays28() {
        List<String> res = new ArrayList<>();
        for (int i = 1; i <= 28; i++) {
            res.add(i + "日");
        }
        return res;
    }

    public static List<String> getDays29() {
        List<String> res = new ArrayList<>();
        for (int i = 1; i <= 29; i++) {
            res.add(i + "日");
        }
        return res;
    }

    public static List<String> getDays30() {
        List<String> res = new ArrayList<>();
        for (int i = 1; i <= 30; i++) {
            res.add(i + "日");
        }
        return res;
    }

    public static List<String> getDays31() {
        List<String> res = new ArrayList<>();
        for (int i = 1; i <= 31; i++) {
            res.add(i + "日");
        }
        return res;
    }

    /**
     * Applies the Gregorian rule: divisible by 4 and not by 100, or divisible by 400, so 2024 and
     * 2000 give true and 1900 gives false. Null or text that does not parse as an integer gives
     * false, because the exception is caught and ignored.
     */
    public static boolean isLeapYear(String nowYear) {
        boolean result = false;
        try {
            int number = Integer.parseInt(nowYear);
            if (number % 4 == 0 && number % 100 != 0 || number % 400 == 0) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }
}
