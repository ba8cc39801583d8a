package com.drateto.core.util;

import android.text.TextUtils;

import com.drateto.core.TradingHours;
import com.drateto.core.TradingSession;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Number and time helpers of the quote parsers: lenient parsing (a value that is not a number reads
 * as 0), formatting with the decimal count of a market (TradingHours session "power", 2 when the
 * market has no session), scaling of raw values, and the "yyyyMMddHHmm" times of the bars.
 */
public class ChartMath {
    private static final int DEFAULT_DECIMALS = 2;

    private ChartMath() {
    }

    private static BigDecimal toDecimal(String value) {
        if (value == null) {
            return null;
        }
        try {
            return new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static float toFloat(String value) {
        BigDecimal d = toDecimal(value);
        return d == null ? 0f : d.floatValue();
    }

    public static double parseDouble(String value) {
        BigDecimal d = toDecimal(value);
        return d == null ? 0d : d.doubleValue();
    }

    public static int toInt(String value) {
        BigDecimal d = toDecimal(value);
        return d == null ? 0 : d.intValue();
    }

    public static long parseLong(String value) {
        BigDecimal d = toDecimal(value);
        return d == null ? 0L : d.longValue();
    }

    /** True for null, empty, "--" and any value that is not a number or is zero. */
    public static boolean isEmptyValue(String value) {
        BigDecimal d = toDecimal(value);
        return d == null || d.signum() == 0;
    }

    /** A price is valid when it is a number above zero. */
    public static boolean isValidPrice(String value) {
        BigDecimal d = toDecimal(value);
        return d != null && d.signum() > 0;
    }

    /** Rounds a number to the given decimals (half up); anything else comes back unchanged. */
    public static String formatDecimal(String value, int decimals) {
        BigDecimal d = toDecimal(value);
        if (d == null || decimals < 0) {
            return value;
        }
        return d.setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }

    /** Rounds to the decimals given as text (futures replies); no decimals given: unchanged. */
    public static String formatDecimal(String value, String decimals) {
        BigDecimal d = toDecimal(decimals);
        return d == null ? value : formatDecimal(value, d.intValue());
    }

    /** Two decimals (ratios and percentages). */
    public static String formatNumber(String value) {
        return formatDecimal(value, 2);
    }

    private static TradingSession session(String market, String subType) {
        if (TextUtils.isEmpty(market)) {
            return null;
        }
        TradingSession s = null;
        if (!TextUtils.isEmpty(subType)) {
            s = TradingHours.getSession(market + subType);
        }
        return s != null ? s : TradingHours.getSession(market);
    }

    /** Price decimals of a market (its session's power), 2 when the market has no session. */
    public static int getPrecision(String market, String subType) {
        TradingSession s = session(market, subType);
        return s != null && s.power > 0 ? s.power : DEFAULT_DECIMALS;
    }

    /**
     * A raw price (an integer in 10^power units of the market's session) as a price with the
     * market's decimals: 742 on a market of power 2 gives "7.42". A market without a session keeps
     * the value as it is, written with 2 decimals. Text that is not a number comes back unchanged.
     */
    public static String formatPrice(String value, String market, String subType) {
        BigDecimal d = toDecimal(value);
        if (d == null) {
            return value;
        }
        TradingSession s = session(market, subType);
        if (s != null && s.power > 0) {
            d = d.movePointLeft(s.power);
        }
        return d.setScale(getPrecision(market, subType), RoundingMode.HALF_UP).toPlainString();
    }

    /** A volume or amount without trailing zeros ("1200", "12.5"). */
    public static String formatVolume(String value, String market, String subType) {
        BigDecimal d = toDecimal(value);
        if (d == null) {
            return value;
        }
        return d.signum() == 0 ? "0" : d.stripTrailingZeros().toPlainString();
    }

    /** A volume divided by the volume unit given as text (futures replies). */
    public static String formatVolume(String value, String unit) {
        BigDecimal d = toDecimal(value);
        BigDecimal u = toDecimal(unit);
        if (d == null) {
            return value;
        }
        if (u != null && u.compareTo(BigDecimal.ONE) > 0) {
            d = d.divide(u, 4, RoundingMode.HALF_UP);
        }
        return d.signum() == 0 ? "0" : d.stripTrailingZeros().toPlainString();
    }

    public static String formatAmount(String value, String market, String subType) {
        return formatVolume(value, market, subType);
    }

    /** A raw volume divided by the market's lot unit (when its session has one). */
    public static String scaleVolume(String value, String market, String subType) {
        BigDecimal d = toDecimal(value);
        if (d == null) {
            return value;
        }
        TradingSession s = session(market, subType);
        if (s != null && s.unit > 1) {
            d = d.divide(BigDecimal.valueOf(s.unit), 4, RoundingMode.HALF_UP);
        }
        return formatVolume(d.toPlainString(), market, subType);
    }

    /** "HHmm" of a bar time: the hour and minute after the date of "yyyyMMddHHmm[ss]". */
    public static String normalizeDateTime(String dateTime) {
        if (dateTime == null) {
            return "";
        }
        String t = dateTime.trim();
        if (t.length() >= 12) {
            return t.substring(8, 12);
        }
        if (t.length() == 6 || t.length() == 5) {
            // "HHmmss" / "Hmmss"
            t = t.length() == 5 ? "0" + t : t;
            return t.substring(0, 4);
        }
        while (t.length() < 4) {
            t = "0" + t;
        }
        return t;
    }

    /** Milliseconds of a "yyyyMMddHHmm" time (China time); -1 when it is not one. */
    public static long toTimeMillis(String dateTime) {
        if (dateTime == null || dateTime.length() < 12) {
            return -1;
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmm");
        f.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        try {
            return f.parse(dateTime.substring(0, 12)).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    /** Shanghai option contracts: eight-digit codes starting with "1000" ("10001234.sh"). */
    public static boolean isOption(String code) {
        if (code == null) {
            return false;
        }
        String c = code.contains(".") ? code.substring(0, code.indexOf('.')) : code;
        return c.length() == 8 && c.startsWith("1000");
    }

    /** Depositary receipts (".dr") carry the quote of a linked code. */
    public static boolean isLinkedQuoteCode(String code) {
        return code != null && code.toLowerCase().endsWith(".dr");
    }
}
