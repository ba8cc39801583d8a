package com.android.dazhihui.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.ui.model.stock.StockVo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Static helpers of the app: null-safe text, logging, user-action statistics, parsing,
 * number formatting with Chinese units (万/亿), stock type/market tests and small
 * string/host/version utilities.
 *
 * Codes this class reads:
 * - stock type (StockVo.getType()): 0 index, 1 stock, 2 fund, 3 bond, 4 national debt (repo),
 *   5 warrant, 6 plate (板块), 7 futures, 8 option, 9 money index (资金指数), 10 money (外汇),
 *   11 HK stock, 12 other index.
 * - market type (StockVo.getMarketType()): 0 Shanghai/Shenzhen, 1 Hong Kong, 2 United States,
 *   3 futures, 4 foreign exchange, 5 NEEQ (新三板), 8 B shares, 16 Stock Connect (港股通).
 * - extended status bits (StockVo.getStockExtendedStatus(), long): see the EXT_* constants.
 * - user level bits (the long the self-stock reply carries): see the LEVEL_* constants.
 */
public class Functions {

    private static final String TAG = "DZH";

    public static final int TYPE_INDEX = 0;
    public static final int TYPE_STOCK = 1;
    public static final int TYPE_FUND = 2;
    public static final int TYPE_BOND = 3;
    public static final int TYPE_NATIONAL_DEBT = 4;
    public static final int TYPE_WARRANT = 5;
    public static final int TYPE_PLATE = 6;
    public static final int TYPE_FUTURES = 7;
    public static final int TYPE_OPTION = 8;
    public static final int TYPE_MONEY_INDEX = 9;
    public static final int TYPE_MONEY = 10;
    public static final int TYPE_HK_STOCK = 11;
    public static final int TYPE_OTHER_INDEX = 12;

    public static final int MARKET_HS = 0;
    public static final int MARKET_HK = 1;
    public static final int MARKET_US = 2;
    public static final int MARKET_FUTURES = 3;
    public static final int MARKET_FOREX = 4;
    public static final int MARKET_NEEQ = 5;
    public static final int MARKET_B = 8;
    public static final int MARKET_GGT = 16;
    /** Prefix of a NEEQ quote code ("SO" + six digits, as the first commit asks them; an option's "SO" code has eight). */
    public static final String NEEQ_PREFIX = "SO";

    /** 科创板 (STAR market). */
    public static final long EXT_STAR = 1L;
    /** CDR. */
    public static final long EXT_CDR = 1L << 1;
    /** GDR. */
    public static final long EXT_GDR = 1L << 2;
    /** 创业板. */
    public static final long EXT_CHUANGYE = 1L << 3;
    /** 创业板注册制. */
    public static final long EXT_CHUANGYE_REG = 1L << 4;
    /** 协议控制架构 (VIE). */
    public static final long EXT_VIE = 1L << 5;
    /** 盘后固定价格交易. */
    public static final long EXT_AFTER_HOURS = 1L << 6;
    /** 尚未盈利. */
    public static final long EXT_NOT_PROFITABLE = 1L << 7;
    /** 表决权差异. */
    public static final long EXT_VOTE_DIFF = 1L << 8;
    /** 注册制. */
    public static final long EXT_REGISTRATION = 1L << 9;
    /** 上市初期 (no price limit days). */
    public static final long EXT_EARLY_LISTING = 1L << 10;

    public static final long LEVEL_SH = 1L;
    public static final long LEVEL_SZ = 1L << 1;
    public static final long LEVEL_HK = 1L << 2;
    public static final long LEVEL_US = 1L << 3;
    public static final long LEVEL_FS = 1L << 4;
    public static final long LEVEL_GD = 1L << 5;
    public static final long LEVEL_EXTRA = 1L << 6;

    /** Level bits of the user, as last read from a server reply. */
    private static long userLevels = 0;

    /** Counts of user actions by action id (plain local statistics). */
    private static final Map<Integer, Integer> actionCounts = new HashMap<Integer, Integer>();

    // ---------------------------------------------------------------- text

    /** null -> "". */
    public static String nonNull(String value) {
        return value == null ? "" : value;
    }

    /** null -> "", else trimmed. */
    public static String trimText(String value) {
        return value == null ? "" : value.trim();
    }

    /** Removes trailing zeros of a decimal ("100.00" -> "100", "0.0" -> "0", "" stays ""). */
    public static String trimZeros(String value) {
        if (value == null) {
            return "";
        }
        String text = value.trim();
        if (text.indexOf('.') >= 0) {
            text = text.replaceAll("0+$", "");
            text = text.replaceAll("\\.$", "");
        }
        return text;
    }

    /** Integer part of a decimal text ("100.50" -> "100"). */
    public static String toIntegerString(String value) {
        if (value == null) {
            return "";
        }
        String text = value.trim();
        int dot = text.indexOf('.');
        return dot >= 0 ? text.substring(0, dot) : text;
    }

    /** URL-encodes a value for a request field (UTF-8). */
    public static String encodeValue(String value) {
        if (value == null) {
            return "";
        }
        try {
            return java.net.URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            logException(e);
            return value;
        }
    }

    /** Splits by a separator, dropping empty parts. */
    public static ArrayList<String> split(String text, String separator) {
        ArrayList<String> list = new ArrayList<String>();
        if (text == null || separator == null || separator.length() == 0) {
            return list;
        }
        int start = 0;
        while (true) {
            int index = text.indexOf(separator, start);
            String part = index < 0 ? text.substring(start) : text.substring(start, index);
            if (part.trim().length() > 0) {
                list.add(part.trim());
            }
            if (index < 0) {
                break;
            }
            start = index + separator.length();
        }
        return list;
    }

    /**
     * Text sent by the server: "\r\n"/"\\n" escapes become line breaks and HTML breaks/entities
     * become plain text.
     */
    public static String decodeText(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("\\r\\n", "\n").replace("\\n", "\n").replace("\r\n", "\n")
                .replace("<br>", "\n").replace("<br/>", "\n").replace("&nbsp;", " ")
                .replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    /** Phone number with the middle four digits hidden: 13812345678 -> 138****5678. */
    public static String formatPhoneNumber(String phone) {
        if (phone == null) {
            return "";
        }
        String text = phone.trim();
        if (text.length() < 11) {
            return text;
        }
        return text.substring(0, 3) + "****" + text.substring(text.length() - 4);
    }

    /** Reads a stream to text (UTF-8) and closes it. */
    public static String readStream(java.io.InputStream in) {
        if (in == null) {
            return "";
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            logException(e);
            return "";
        } finally {
            try {
                in.close();
            } catch (Exception e) {
                logException(e);
            }
        }
    }

    // ---------------------------------------------------------------- logging

    public static void logException(Throwable e) {
        if (e != null) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    public static void log(String tag, String message) {
        Log.d(tag == null ? TAG : tag, String.valueOf(message));
    }

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void logError(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void logError(String tag, String message) {
        Log.e(TextUtils.isEmpty(tag) ? TAG : tag, String.valueOf(message));
    }

    public static void logError(String tag, String message, Throwable e) {
        Log.e(TextUtils.isEmpty(tag) ? TAG : tag, String.valueOf(message), e);
    }

    // ---------------------------------------------------------------- statistics

    /**
     * Records one user action (action id, with the stock code or item it concerns, may be "")
     * in the local statistics: a count per action id and a line in the log.
     */
    public static void statisticsUserAction(String code, int actionId) {
        int count;
        synchronized (actionCounts) {
            Integer old = actionCounts.get(actionId);
            count = old == null ? 1 : old + 1;
            actionCounts.put(actionId, count);
        }
        Log.i("Statistics", "action=" + actionId + " code=" + nonNull(code) + " count=" + count);
    }

    /** Records a click on a news item (news id, position/column id). */
    public static void countNewsClick(String newsId, int columnId) {
        statisticsUserAction(newsId, columnId);
    }

    /** How often the action was recorded since the start. */
    public static int getActionCount(int actionId) {
        synchronized (actionCounts) {
            Integer count = actionCounts.get(actionId);
            return count == null ? 0 : count;
        }
    }

    // ---------------------------------------------------------------- parsing

    public static int toInt(String value) {
        if (value == null) {
            return 0;
        }
        String text = value.trim();
        try {
            return Integer.parseInt(text);
        } catch (Exception e) {
            try {
                return (int) Double.parseDouble(text);
            } catch (Exception e2) {
                return 0;
            }
        }
    }

    public static float toFloat(String value) {
        if (value == null) {
            return 0f;
        }
        try {
            return Float.parseFloat(value.trim().replace(",", ""));
        } catch (Exception e) {
            return 0f;
        }
    }

    /** Number of a text (amount, count, or a date such as 20240131); 0 if it is none. */
    public static double toNumber(String value) {
        if (value == null) {
            return 0d;
        }
        try {
            return Double.parseDouble(value.trim().replace(",", "").replace("-", "").length() == 0
                    ? "0" : value.trim().replace(",", ""));
        } catch (Exception e) {
            try {
                // dates as 2024-01-31
                return Double.parseDouble(value.trim().replace("-", "").replace("/", ""));
            } catch (Exception e2) {
                return 0d;
            }
        }
    }

    /** Time of day "HH:mm" / "HH:mm:ss" or date-time "yyyy-MM-dd HH:mm(:ss)" in milliseconds. */
    public static long parseTime(String text) {
        if (text == null) {
            return 0;
        }
        String value = text.trim();
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyyMMddHHmmss", "yyyyMMdd", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            try {
                if (value.length() != pattern.replace("'", "").length()) {
                    continue;
                }
                return new SimpleDateFormat(pattern, Locale.CHINA).parse(value).getTime();
            } catch (Exception e) {
                // try next
            }
        }
        try {
            String[] parts = value.split(":");
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
            calendar.set(Calendar.MINUTE, parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
            calendar.set(Calendar.SECOND, parts.length > 2 ? Integer.parseInt(parts[2]) : 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar.getTimeInMillis();
        } catch (Exception e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- arithmetic

    private static BigDecimal decimal(String value) {
        if (value == null) {
            return BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(value.trim().replace(",", ""));
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    public static BigDecimal add(String a, String b) {
        return decimal(a).add(decimal(b));
    }

    public static BigDecimal subtract(String a, String b) {
        return decimal(a).subtract(decimal(b));
    }

    public static BigDecimal multiply(String a, String b) {
        return decimal(a).multiply(decimal(b));
    }

    /** a / b with 6 decimals; 0 when b is 0. */
    public static BigDecimal divide(String a, String b) {
        BigDecimal divisor = decimal(b);
        if (divisor.signum() == 0) {
            return BigDecimal.ZERO;
        }
        return decimal(a).divide(divisor, 6, RoundingMode.HALF_UP);
    }

    /** Compares two numbers given as text; texts that are not numbers compare as text. */
    public static int compare(String a, String b) {
        try {
            return new BigDecimal(a.trim()).compareTo(new BigDecimal(b.trim()));
        } catch (Exception e) {
            return nonNull(a).compareTo(nonNull(b));
        }
    }

    // ---------------------------------------------------------------- number formatting

    /** Shows a count with 万/亿: 12345 -> 1.23万, 123456789 -> 1.23亿. */
    public static String formatVolume(long value) {
        long abs = Math.abs(value);
        if (abs < 10000L) {
            return String.valueOf(value);
        }
        if (abs < 100000000L) {
            return NumberFormatter.formatDecimal(value / 10000.0d, abs < 1000000L ? 2 : (abs < 10000000L ? 1 : 0)) + "万";
        }
        double yi = value / 100000000.0d;
        return NumberFormatter.formatDecimal(yi, Math.abs(yi) < 100 ? 2 : (Math.abs(yi) < 1000 ? 1 : 0)) + "亿";
    }

    /** As formatVolume(long) for a number given as text; text that is no number is returned as given. */
    public static String formatVolume(String value) {
        if (value == null || value.trim().length() == 0) {
            return "--";
        }
        try {
            return formatVolume(Long.parseLong(value.trim()));
        } catch (Exception e) {
            try {
                double d = Double.parseDouble(value.trim());
                return formatVolume((long) d);
            } catch (Exception e2) {
                return value;
            }
        }
    }

    /** Signed amount with unit: a plus sign for positive values. */
    public static String formatSignedAmount(long value) {
        String text = formatVolume(value);
        return value > 0 ? "+" + text : text;
    }

    /** Amount of a US stock (in dollars) with K/M/B units as the US pages show. */
    public static String formatUsAmount(long value) {
        long abs = Math.abs(value);
        if (abs >= 1000000000L) {
            return NumberFormatter.formatDecimal(value / 1000000000.0d, 2) + "B";
        } else if (abs >= 1000000L) {
            return NumberFormatter.formatDecimal(value / 1000000.0d, 2) + "M";
        } else if (abs >= 1000L) {
            return NumberFormatter.formatDecimal(value / 1000.0d, 2) + "K";
        }
        return String.valueOf(value);
    }

    /** Volume of a STAR-market stock, kept in shares (股) with 万/亿. */
    public static String formatKStockVolume(long value) {
        return formatVolume(value) + "股";
    }

    /** Number text divided by 10000, two decimals, without unit (the caller adds 万/亿/万亿). */
    public static String shortenNumber(String value) {
        if (value == null) {
            return "--";
        }
        try {
            return NumberFormatter.formatDecimal(Double.parseDouble(value.trim()) / 10000.0d, 2);
        } catch (Exception e) {
            return value;
        }
    }

    /** Joins digit groups: a value given as formatted text is turned back into a plain long number text. */
    public static String formatLongNumber(String value) {
        if (value == null) {
            return "0";
        }
        String text = value.trim();
        try {
            double base = Double.parseDouble(text.replaceAll("[万亿]", ""));
            if (text.endsWith("亿")) {
                base = base * 100000000d;
            } else if (text.endsWith("万")) {
                base = base * 10000d;
            }
            return String.valueOf((long) base);
        } catch (Exception e) {
            return text;
        }
    }

    /** "20240131" -> "2024-01-31" (other text is returned as given). */
    public static String formatDate(String date) {
        if (date == null) {
            return "";
        }
        String text = date.trim();
        if (text.length() == 8 && TextUtils.isDigitsOnly(text)) {
            return text.substring(0, 4) + "-" + text.substring(4, 6) + "-" + text.substring(6, 8);
        }
        return text;
    }

    /**
     * K-line date/time as the server sends it: yyyyMMdd (8 digits) or yyMMddHHmm (10 digits,
     * minute lines) -> "yyyy-MM-dd" or "MM-dd HH:mm".
     */
    public static String formatDateTime(long value) {
        String text = String.valueOf(value);
        if (text.length() == 8) {
            return text.substring(0, 4) + "-" + text.substring(4, 6) + "-" + text.substring(6, 8);
        }
        if (text.length() >= 9) {
            text = text.length() == 9 ? "0" + text : text;
            int len = text.length();
            return text.substring(len - 8, len - 6) + "-" + text.substring(len - 6, len - 4) + " "
                    + text.substring(len - 4, len - 2) + ":" + text.substring(len - 2);
        }
        return text;
    }

    /**
     * News time: today's news show "HH:mm", older ones "MM-dd HH:mm". Accepts
     * "yyyy-MM-dd HH:mm(:ss)", "yyyyMMddHHmmss" or milliseconds.
     */
    public static String formatNewsTime(String time) {
        if (time == null || time.trim().length() == 0) {
            return "";
        }
        String text = time.trim();
        Date date = null;
        try {
            if (text.length() == 13 && TextUtils.isDigitsOnly(text)) {
                date = new Date(Long.parseLong(text));
            } else {
                long millis = parseTime(text.length() > 19 ? text.substring(0, 19) : text);
                if (millis != 0) {
                    date = new Date(millis);
                }
            }
        } catch (Exception e) {
            date = null;
        }
        if (date == null) {
            return text;
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            return new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        }
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
    }

    /** Red for a value above the reference, green below, grey when equal or unknown. */
    public static int getPriceColor(String value, String reference) {
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(reference) || "--".equals(value)) {
            return 0xFF999999;
        }
        int result = compare(value, reference);
        if (result > 0) {
            return 0xFFFF0000;
        } else if (result < 0) {
            return 0xFF00A000;
        }
        return 0xFF999999;
    }

    // ---------------------------------------------------------------- codes, markets, accounts

    /** "SH600000" -> "600000" (two-letter market prefix removed). */
    public static String stripCodePrefix(String code) {
        if (code == null) {
            return "";
        }
        if (code.length() > 2 && Character.isLetter(code.charAt(0)) && Character.isLetter(code.charAt(1))) {
            return code.substring(2);
        }
        return code;
    }

    /** Market prefix of a six-digit A-share code: SH for 6/5/9 (and 688), SZ for 0/1/2/3, BJ for 4/8. */
    private static String prefixOf(String code) {
        if (code == null || code.length() == 0) {
            return "";
        }
        char c = code.charAt(0);
        if (c == '6' || c == '5' || c == '9') {
            return "SH";
        } else if (c == '4' || c == '8') {
            return "BJ";
        }
        return "SZ";
    }

    /**
     * Quote code of a trade code and its market as the trade server names it
     * (shareholder-account types "3"/"5"/"13" or "SH" Shanghai, "2"/"4"/"12" or "SZ" Shenzhen, "HK" Hong Kong,
     * "9"/"10"/"SO" NEEQ).
     */
    public static String getFullCode(String code, String market) {
        String bare = stripCodePrefix(nonNull(code).trim());
        String m = nonNull(market).trim().toUpperCase(Locale.US);
        if (m.equals("3") || m.equals("5") || m.equals("13") || m.startsWith("SH")) {
            return "SH" + bare;
        } else if (m.equals("2") || m.equals("4") || m.equals("12") || m.startsWith("SZ")) {
            return "SZ" + bare;
        } else if (m.startsWith("HK")) {
            return "HK" + bare;
        } else if (m.equals("9") || m.equals("10") || m.startsWith(NEEQ_PREFIX) || m.startsWith("BJ")) {
            return NEEQ_PREFIX + bare;
        }
        return prefixOf(bare) + bare;
    }

    /** Trade code of a quote code: the code without its market prefix ("SH204001" -> "204001"). */
    public static String formatStockCode(String code) {
        return stripCodePrefix(nonNull(code).trim());
    }

    /** Whether NEEQ (新三板) trading accepts the shareholder-account type (1021) of a stock lookup: 9 or 10. */
    public static boolean isSupportedAccount(String market) {
        String m = nonNull(market).trim();
        return m.equals("9") || m.equals("10");
    }

    /** Shareholder-account type (1021) of a type text (3 Shanghai, 2 Shenzhen, 9 NEEQ, ...). */
    public static int parseAccountType(String accountType) {
        String text = nonNull(accountType).trim();
        if (text.length() == 0) {
            return 0;
        }
        if (TextUtils.isDigitsOnly(text)) {
            return toInt(text);
        }
        if (text.contains("沪") || text.toUpperCase(Locale.US).startsWith("SH")) {
            return 3;
        } else if (text.contains("深") || text.toUpperCase(Locale.US).startsWith("SZ")) {
            return 2;
        } else if (text.contains("港")) {
            return 17;
        } else if (text.contains("三板") || text.contains("股转")) {
            return 9;
        }
        return 0;
    }

    /** Whether the trade market (text code) is a NEEQ (新三板/股转) market. */
    public static boolean isThreeTradeMarket(String market) {
        String m = nonNull(market).trim().toUpperCase(Locale.US);
        return m.equals("9") || m.equals("10") || m.startsWith(NEEQ_PREFIX) || m.startsWith("BJ");
    }

    /** Whether the market shows five price levels (NEEQ markets of the quote protocol). */
    public static boolean isFiveLevelMarket(int marketType) {
        return marketType == MARKET_NEEQ;
    }

    /**
     * Quote market type of a code; a trade market id (shareholder-account type 1021, digits) is
     * returned as its number (CapitalHoldActivity: 2-5 A/B shares, 9/10 NEEQ, 17/21 HK connect).
     */
    public static int getMarketType(String codeOrMarket) {
        String text = nonNull(codeOrMarket).trim().toUpperCase(Locale.US);
        if (text.length() > 0 && TextUtils.isDigitsOnly(text)) {
            return toInt(text);
        } else if (text.startsWith("HK")) {
            return MARKET_HK;
        } else if (text.startsWith("US")) {
            return MARKET_US;
        } else if ((text.startsWith(NEEQ_PREFIX) && text.length() == 8) || text.startsWith("BJ")) {
            return MARKET_NEEQ;
        }
        return MARKET_HS;
    }

    /** Sub-type of a quote code: its market type (MARKET_*, 0 Shanghai/Shenzhen), 16 for a Stock Connect code. */
    public static int getStockSubType(String code) {
        return isGgtCode(code) ? MARKET_GGT : getMarketType(code);
    }

    /** Stock type from the label the self-stock list shows for it. */
    public static int getStockType(String label) {
        String text = nonNull(label);
        if (text.contains("指")) {
            return TYPE_INDEX;
        } else if (text.contains("基")) {
            return TYPE_FUND;
        } else if (text.contains("债")) {
            return TYPE_BOND;
        } else if (text.contains("港")) {
            return TYPE_HK_STOCK;
        } else if (text.contains("期")) {
            return TYPE_FUTURES;
        }
        return TYPE_STOCK;
    }

    /** Flag of a quote code shown beside it: 1 Hong Kong, 2 US, 3 NEEQ, 0 none. */
    public static int getStockFlag(String code) {
        int market = getMarketType(code);
        if (market == MARKET_HK) {
            return 1;
        } else if (market == MARKET_US) {
            return 2;
        } else if (market == MARKET_NEEQ) {
            return 3;
        }
        return 0;
    }

    /** Codes of Shenzhen funds/bonds that have no minute news (SZ1xxxxx). */
    public static boolean isExcludedCode(String code) {
        String text = nonNull(code).toUpperCase(Locale.US);
        return text.startsWith("SZ1") || text.startsWith("SH5") || text.startsWith("SH1");
    }

    /** Plate (板块) codes: SH88xxxx / SZ399xxx-like plate indices start with "SH88" or "BK". */
    public static boolean isPlate(String code) {
        String text = nonNull(code).toUpperCase(Locale.US);
        return text.startsWith("SH88") || text.startsWith("BK");
    }

    public static boolean isPlate(int type) {
        return type == TYPE_PLATE;
    }

    /** Stock Connect (港股通) codes: HK codes of five digits under the GGT prefix "HH"/"HK". */
    public static boolean isGgtCode(String code) {
        String text = nonNull(code).toUpperCase(Locale.US);
        return text.startsWith("HH") || text.startsWith("GG");
    }

    /** Index codes whose volume is shown as buy/sell volume: Shanghai/Shenzhen composite indices. */
    public static boolean prefersBsVolume(String code) {
        String text = nonNull(code).toUpperCase(Locale.US);
        return text.startsWith("SH000") || text.startsWith("SZ399");
    }

    /** Name of the NEEQ market list a request id asks for. */
    public static String getMarketName(int requestId) {
        switch (requestId) {
            case 0:
                return "全部";
            case 1:
                return "基础层";
            case 2:
                return "创新层";
            case 3:
                return "精选层";
            default:
                return "新三板";
        }
    }

    /** Entrust mode of a buy/sell text: 0 buy, 1 sell. */
    public static int toEntrustMode(String text) {
        String value = nonNull(text).trim();
        if (value.equals("1") || value.contains("卖") || value.equalsIgnoreCase("sell")) {
            return 1;
        }
        return 0;
    }

    /** Electronic signing type of the STAR market agreement: 0 not signed, 1 signed, -1 unknown. */
    public static int getSignType(String signType) {
        String value = nonNull(signType).trim();
        if (value.equals("0") || value.equals("N") || value.contains("未")) {
            return 0;
        } else if (value.equals("1") || value.equals("Y") || value.contains("已")) {
            return 1;
        }
        return -1;
    }

    /** Index of a price-warning type text ("涨幅" 1, "跌幅" 2, "股价上涨到" 3, "股价下跌到" 4; 0 other). */
    public static int getWarningIndex(String text) {
        String value = nonNull(text);
        if (value.contains("涨幅")) {
            return 1;
        } else if (value.contains("跌幅")) {
            return 2;
        } else if (value.contains("上涨") || value.contains("高于")) {
            return 3;
        } else if (value.contains("下跌") || value.contains("低于")) {
            return 4;
        }
        return 0;
    }

    // ---------------------------------------------------------------- stock types

    public static boolean isStock(int type, int marketType) {
        return type == TYPE_STOCK && (marketType == MARKET_HS || marketType == MARKET_B);
    }

    /** Indexes, a plate (an index of its members) among them: no limits, no book. */
    public static boolean isIndex(int type, int marketType) {
        return type == TYPE_INDEX || type == TYPE_OTHER_INDEX || type == TYPE_PLATE;
    }

    public static boolean isFund(int type) {
        return type == TYPE_FUND;
    }

    public static boolean isOptionType(int type) {
        return type == TYPE_OPTION;
    }

    public static boolean isOption(int type, int marketType) {
        return type == TYPE_OPTION;
    }

    public static boolean isMoneyIndex(int type) {
        return type == TYPE_MONEY_INDEX;
    }

    public static boolean isMoneyType(int type) {
        return type == TYPE_MONEY;
    }

    public static boolean isOtherIndex(int type, int marketType) {
        return type == TYPE_OTHER_INDEX || (type == TYPE_INDEX && marketType != MARKET_HS);
    }

    public static boolean isHkStock(int type, int marketType) {
        return marketType == MARKET_HK && type != TYPE_INDEX;
    }

    public static boolean isGgtStock(int type, int marketType) {
        return marketType == MARKET_GGT && type != TYPE_INDEX;
    }

    /** 沪港通/深港通 northbound listed stock (HH code). */
    public static boolean isHhStock(int type, int marketType) {
        return marketType == MARKET_GGT && type == TYPE_HK_STOCK;
    }

    public static boolean isFutures(int type, int marketType) {
        return type == TYPE_FUTURES || marketType == MARKET_FUTURES;
    }

    public static boolean isFutures(StockVo vo) {
        return vo != null && isFutures(vo.getType(), vo.getMarketType());
    }

    public static boolean isNationalDebt(int type, int marketType) {
        return type == TYPE_NATIONAL_DEBT && marketType == MARKET_HS;
    }

    public static boolean isThreeBoard(int type, int marketType) {
        return marketType == MARKET_NEEQ;
    }

    /** NEEQ stock traded by auction (transfer way 67 'C') or market making (84 'T'). */
    public static boolean isThreeBoardTradable(int type, int marketType, int transferWay) {
        return marketType == MARKET_NEEQ && (transferWay == 67 || transferWay == 84);
    }

    public static boolean isSanBanMarket(int marketType) {
        return marketType == MARKET_NEEQ;
    }

    public static boolean isThreeBoardMarket(int marketType) {
        return marketType == MARKET_NEEQ;
    }

    public static boolean isAbroadMarket(int marketType) {
        return marketType == MARKET_HK || marketType == MARKET_US || marketType == MARKET_GGT;
    }

    /** Types a stock-trade screen can buy or sell (stocks, funds, bonds, warrants of 沪深/三板). */
    public static boolean isTradableStock(int type, int marketType) {
        return (marketType == MARKET_HS || marketType == MARKET_B || marketType == MARKET_NEEQ)
                && (type == TYPE_STOCK || type == TYPE_FUND || type == TYPE_BOND || type == TYPE_WARRANT);
    }

    /** Types the quick trade panel offers trading for. */
    public static boolean isTradeType(int type) {
        return type == TYPE_STOCK || type == TYPE_FUND || type == TYPE_BOND || type == TYPE_WARRANT
                || type == TYPE_NATIONAL_DEBT;
    }

    /** Index/market whose detail value (market value) comes from the 2206 reply. */
    public static boolean isValueFromApi2206(int type, int marketType) {
        return marketType == MARKET_HS && (type == TYPE_INDEX || type == TYPE_PLATE);
    }

    /** Detail rows are highlighted for 沪深 stocks and funds. */
    public static boolean isHighlightMarket(int type, int marketType) {
        return marketType == MARKET_HS && (type == TYPE_STOCK || type == TYPE_FUND);
    }

    /** Types with holding (持仓) data: futures and options. */
    public static boolean hasHoldingData(int type) {
        return type == TYPE_FUTURES || type == TYPE_OPTION;
    }

    /** Types whose change is measured against the previous settlement price: futures/options. */
    public static boolean usesPrevSettlement(int type) {
        return type == TYPE_FUTURES || type == TYPE_OPTION;
    }

    // ---------------------------------------------------------------- extended status

    public static boolean isStarMarket(long status) {
        return (status & EXT_STAR) != 0;
    }

    public static boolean isCDR(long status) {
        return (status & EXT_CDR) != 0;
    }

    public static boolean isGDR(long status) {
        return (status & EXT_GDR) != 0;
    }

    public static boolean isChuangYe(long status) {
        return (status & EXT_CHUANGYE) != 0;
    }

    public static boolean isChuangYeZhuCe(long status) {
        return (status & EXT_CHUANGYE_REG) != 0;
    }

    public static boolean isVie(long status) {
        return (status & EXT_VIE) != 0;
    }

    /** Stocks with after-hours fixed-price trading (科创板/创业板注册制): the minute chart runs to 15:30. */
    public static boolean isExtendedTradingStatus(long status) {
        return (status & EXT_AFTER_HOURS) != 0;
    }

    /** Boards that quote volumes in shares, not lots (科创板, 创业板注册制). */
    public static boolean isSpecialStatus(long status) {
        return (status & (EXT_STAR | EXT_CHUANGYE_REG)) != 0;
    }

    public static boolean isKeChuangStock(StockVo vo) {
        return vo != null && isStarMarket(vo.getStockExtendedStatus());
    }

    public static boolean hasAfterHoursTrading(StockVo vo) {
        return vo != null && isExtendedTradingStatus(vo.getStockExtendedStatus());
    }

    public static boolean hasProfitVoteFlags(StockVo vo) {
        return vo != null && (vo.getStockExtendedStatus() & (EXT_NOT_PROFITABLE | EXT_VOTE_DIFF)) != 0;
    }

    public static boolean isEarlyListing(StockVo vo) {
        return vo != null && (vo.getStockExtendedStatus() & EXT_EARLY_LISTING) != 0;
    }

    public static boolean isRegistrationBased(StockVo vo) {
        return vo != null && (vo.getStockExtendedStatus() & (EXT_REGISTRATION | EXT_CHUANGYE_REG)) != 0;
    }

    /** 3304 reply (NEEQ basic data) belongs to NEEQ stocks. */
    public static boolean isStock3304Type(StockVo vo) {
        return vo != null && vo.getMarketType() == MARKET_NEEQ && vo.getType() == TYPE_STOCK;
    }

    /** 3314 reply (STAR/registration board data) belongs to STAR-market stocks. */
    public static boolean isStock3314Type(StockVo vo) {
        return vo != null && vo.getMarketType() == MARKET_HS && isSpecialStatus(vo.getStockExtendedStatus());
    }

    /** 3313 data (投资者/研报) exists for 沪深 stocks. */
    public static boolean hasStock3313Data(StockVo vo) {
        return vo != null && vo.getMarketType() == MARKET_HS && vo.getType() == TYPE_STOCK;
    }

    /** NEEQ stocks take their minute data from the 3311 reply. */
    public static boolean useStock3311Data(StockVo vo) {
        return vo != null && vo.getMarketType() == MARKET_NEEQ;
    }

    /** Indices and NEEQ auction stocks show no average-price line. */
    public static boolean hideAveragePriceLine(StockVo vo) {
        return vo == null || vo.getType() == TYPE_INDEX || vo.getType() == TYPE_OTHER_INDEX
                || (vo.getMarketType() == MARKET_NEEQ && vo.getTransferWay() == 67);
    }

    /** Minute chart of an index shows the total volume. */
    public static boolean showTotalVolume(StockVo vo) {
        return vo != null && (vo.getType() == TYPE_INDEX || vo.getType() == TYPE_OTHER_INDEX);
    }

    /** Five-hundred price levels (千档) exist for 沪深 stocks with Level-2. */
    public static boolean hasFiveHundredLevels(StockVo vo) {
        return isLevel2(vo) && vo.getType() == TYPE_STOCK;
    }

    public static boolean isShSzStock(StockVo vo) {
        return vo != null && isStock(vo.getType(), vo.getMarketType());
    }

    /** Volumes of STAR/registration boards are counted in shares (no 100-share lots). */
    public static boolean needsAmountFormat(StockVo vo) {
        return vo != null && isSpecialStatus(vo.getStockExtendedStatus());
    }

    /** Shares are shown in lots (手 = 100 shares) for other 沪深 stocks. */
    public static boolean needsLotConversion(StockVo vo) {
        return vo != null && !isSpecialStatus(vo.getStockExtendedStatus()) && vo.getType() == TYPE_STOCK;
    }

    /** Minute detail shows unit-formatted values for indices. */
    public static boolean useUnitFormat(StockVo vo) {
        return vo != null && (vo.getType() == TYPE_INDEX || vo.getType() == TYPE_OTHER_INDEX);
    }

    /** Minute detail shows amounts (成交额) for funds and bonds. */
    public static boolean useAmountFormat(StockVo vo) {
        return vo != null && (vo.getType() == TYPE_FUND || vo.getType() == TYPE_BOND);
    }

    /** Index values are drawn with flags (up/down signs) for money indices. */
    public static boolean usesFlagFormat(StockVo vo) {
        return vo != null && vo.getType() == TYPE_MONEY_INDEX;
    }

    /** Volume label with the unit of the stock: "量:" -> "量(股):" for share-counted boards, "量(手):" else. */
    public static String formatLabel(String label, StockVo vo) {
        String text = nonNull(label);
        String unit = needsAmountFormat(vo) ? "(股)" : "(手)";
        if (text.endsWith(":")) {
            return text.substring(0, text.length() - 1) + unit + ":";
        }
        return text + unit;
    }

    /** Unit label "(股)" kept for share-counted boards, "(手)" for others. */
    public static String formatUnitLabel(String label, StockVo vo) {
        if (needsAmountFormat(vo) || vo == null || vo.getType() != TYPE_STOCK) {
            return nonNull(label);
        }
        return nonNull(label).replace("股", "手");
    }

    /** Volume labels name shares instead of lots for share-counted boards. */
    public static void adjustLabels(String[] labels, StockVo vo) {
        if (labels == null || !needsAmountFormat(vo)) {
            return;
        }
        for (int i = 0; i < labels.length; i++) {
            if (labels[i] != null) {
                labels[i] = labels[i].replace("手", "股");
            }
        }
    }

    // ---------------------------------------------------------------- Level-2 rights

    public static boolean isUsLevel2(long levels) {
        userLevels = levels;
        return (levels & LEVEL_US) != 0;
    }

    public static boolean isFsLevel2(long levels) {
        userLevels = levels;
        return (levels & LEVEL_FS) != 0;
    }

    public static boolean isGdLevel2(long levels) {
        userLevels = levels;
        return (levels & LEVEL_GD) != 0;
    }

    public static boolean isExtraLevel2(long levels) {
        userLevels = levels;
        return (levels & LEVEL_EXTRA) != 0;
    }

    public static boolean isHkLevel2(long levels) {
        userLevels = levels;
        return (levels & LEVEL_HK) != 0;
    }

    /** Whether the user has Level-2 rights for the market of the stock (from the last levels read). */
    public static boolean isLevel2(StockVo vo) {
        if (vo == null) {
            return false;
        }
        String code = nonNull(vo.getCode()).toUpperCase(Locale.US);
        if (vo.getMarketType() == MARKET_HK) {
            return (userLevels & LEVEL_HK) != 0;
        } else if (vo.getMarketType() == MARKET_US) {
            return (userLevels & LEVEL_US) != 0;
        } else if (code.startsWith("SZ")) {
            return (userLevels & LEVEL_SZ) != 0;
        }
        return (userLevels & LEVEL_SH) != 0;
    }

    // ---------------------------------------------------------------- functions (menu items)

    /**
     * Whether a function entry of the server's menu can be shown by this client: its id must be a
     * function number (native functions open through StockNavigator.gotoFunction, the others
     * through their link).
     */
    public static boolean isFunctionSupported(String funId) {
        return !TextUtils.isEmpty(funId) && TextUtils.isDigitsOnly(funId.trim());
    }

    /** Drawable of a function id ("function_icon_&lt;id&gt;"), 0 if there is none. */
    public static int getFunctionIcon(int funId) {
        Context context = DzhApplication.getInstance();
        if (context == null) {
            return 0;
        }
        return context.getResources().getIdentifier("function_icon_" + funId, "drawable", context.getPackageName());
    }

    // ---------------------------------------------------------------- hosts, versions, system

    /** "host:port" -> {host, port}; no port -> {host, ""}. */
    public static String[] splitHost(String address) {
        String text = nonNull(address).trim();
        int index = text.lastIndexOf(':');
        if (index < 0) {
            return new String[]{text, ""};
        }
        return new String[]{text.substring(0, index), text.substring(index + 1)};
    }

    /** Whether latest is a higher dotted version than current ("1.2.10" > "1.2.9"). */
    public static boolean isNewerVersion(String current, String latest) {
        String[] a = nonNull(current).trim().split("\\.");
        String[] b = nonNull(latest).trim().split("\\.");
        int length = Math.max(a.length, b.length);
        for (int i = 0; i < length; i++) {
            int x = i < a.length ? toInt(a[i].replaceAll("\\D", "")) : 0;
            int y = i < b.length ? toInt(b[i].replaceAll("\\D", "")) : 0;
            if (y != x) {
                return y > x;
            }
        }
        return false;
    }

    public static boolean isSameVersion(String a, String b) {
        return !isNewerVersion(a, b) && !isNewerVersion(b, a);
    }

    /**
     * System id sent in the dispatch login: 19 digits, the broker's market flag followed by
     * random digits. A flag that is not digits or too long is refused (IllegalArgumentException).
     */
    public static String createSystemId(String marketFlag) {
        String flag = nonNull(marketFlag).trim();
        if (flag.length() == 0 || flag.length() >= 19 || !TextUtils.isDigitsOnly(flag)) {
            throw new IllegalArgumentException("market flag: " + marketFlag);
        }
        java.security.SecureRandom random = new java.security.SecureRandom();
        StringBuilder id = new StringBuilder(19).append(flag);
        while (id.length() < 19) {
            id.append(random.nextInt(10));
        }
        return id.toString();
    }

    public static float getDisplayDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int dipToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Puts a home-screen shortcut that opens the stock (app launcher with the stock code). */
    public static void addToDesktop(Context context, StockVo vo) {
        if (context == null || vo == null) {
            return;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN);
        }
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("dzh://stock?code=" + nonNull(vo.getCode())));
        intent.putExtra("code", vo.getCode());
        if (Build.VERSION.SDK_INT >= 26) {
            ShortcutManager manager = context.getSystemService(ShortcutManager.class);
            if (manager != null && manager.isRequestPinShortcutSupported()) {
                ShortcutInfo info = new ShortcutInfo.Builder(context, "stock_" + vo.getCode())
                        .setShortLabel(nonNull(vo.getCode()))
                        .setIcon(Icon.createWithResource(context, context.getApplicationInfo().icon))
                        .setIntent(intent)
                        .build();
                manager.requestPinShortcut(info, null);
            }
        }
    }
}
