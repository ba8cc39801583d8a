/*
 * Keeps the trade login state in static fields: account type, login reply, session token,
 * shareholder table, server date and local flags. It also offers helpers built on that state.
 * setLoginResult fills the state from a login reply, and logout clears the reply, token, table and
 * account. createQuery and send build and fire requests carrying the session token. Screens open
 * through Intents; when nobody is logged in, openTradeOrder, openFunction and startEntrust store a
 * Consumer in pendingRequest and open the login tab. openDynaMenu then runs that request once
 * after login, guarded by gotoHandled. Date helpers prefer the server date, and the formatters
 * render values by field id.
 */
package com.android.dazhihui.ui.delegate.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.screen.stock.MainScreen;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

/**
 * 交易会话：登录后的状态(账户类别、股东账号表、会话号)，组请求，委托通道收发，以及交易页面间的跳转。
 */
public final class TradeSession {
    /** 主页交易标签 */
    public static final int TAB_ID = 0x40000000;
    /**
     * Trade screens opened from here are named, not referenced, so this facade (used by nearly every
     * trade class) does not depend on the screens' own dependencies.
     */
    private static final String SCREEN_MOBILELOGINNEW = "com.android.dazhihui.ui.delegate.screen.MobileLoginNew";
    /**
     * Each name must match the fully qualified class of a screen the app declares;
     * Intent.setClassName does not check it, so a mismatch shows up only when startActivity runs.
     */
    private static final String SCREEN_TRADECOMMONSTOCK = "com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock";
    private static final String SCREEN_MARGINCOMMONSCREEN = "com.android.dazhihui.ui.delegate.screen.margin.MarginCommonScreen";
    private static final String SCREEN_GGTENTRUST = "com.android.dazhihui.ui.delegate.screen.ggt.GgtEntrust";
    private static final String SCREEN_RISKEVALUATIONNEW = "com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew";
    private static final String SCREEN_APPRORIATENESSTEST = "com.android.dazhihui.ui.delegate.screen.Appropriateness.ApproriatenessTest";

    /** 账户类别：0 普通，1 信用(两融)，2 期权 */
    public static int accountType = 0;
    /** 股东账号表：每行 [账号类别(1021), 股东账号(1019), 主账号标志] */
    public static String[][] accounts;
    /** 登录应答 */
    public static QueryResult session;
    /** 会话号(1750) */
    public static String sessionToken;
    /** 已处理过一次跳转(gotoFlag) */
    public static boolean gotoHandled;
    public static String pendingUrl;
    public static Object pendingFunctionItem;
    /** 未登录时要求的请求(委托页、业务功能或基金路由，各自原样再发)：登录后由 openDynaMenu 打开 */
    private static Consumer<Context> pendingRequest;
    /**
     * Read by getAgreementInfo, where null or empty means no broker agreement is configured.
     */
    public static String agreementId;
    /** Settings group of the query tables' column configuration (QueryCodeBuilder.loadColumnPair reads it). */
    public static String columnConfig;

    /**
     * Set from field 1022 of the login reply or by setServerDate, and a failed parse stores null.
     * Null makes every date helper fall back to the device clock.
     */
    private static Calendar serverDate;
    /**
     * Held in memory only, so values last as long as the process. Keys are built as account:key,
     * account:key:date and accountType:remind:type, so the same key under different accounts stays
     * apart.
     */
    private static final Map<String, String> flags = new HashMap<String, String>();

    private TradeSession() {
    }

    // ------------------------------------------------------------ 会话

    /** Logged in with a trade account; the handshaken session must belong to the current trade host. */
    public static boolean isLoggedIn() {
        if (session == null) {
            return false;
        }
        // Under the new-trade or session flag, a stored login reply alone counts as logged in;
        // otherwise Packet.isLoginValid decides.
        if (com.android.dazhihui.util.AppConfig.isNewTradeFlag() || com.android.dazhihui.util.AppConfig.isSessionFlag()) {
            return true;
        }
        return Packet.isLoginValid();
    }

    /**
     * Type 0 is ordinary and 1 is margin. An option login (type 2) satisfies isLoggedIn but
     * neither this nor isMarginLoggedIn.
     */
    public static boolean isTradeLoggedIn() {
        return isLoggedIn() && accountType == 0;
    }

    public static boolean isMarginLoggedIn() {
        return isLoggedIn() && accountType == 1;
    }

    /** 委托通道已握手 */
    public static boolean isSessionValid() {
        // Needs both a session key and a valid login in Packet and does not look at the stored
        // login reply, so it can still be true after logout.
        return Packet.hasSessionKey() && Packet.isLoginValid();
    }

    /** 登录成功(或清除)：保存登录应答、会话号和股东账号表 */
    public static void setLoginResult(QueryResult result) {
        // Assigned before the null check, so passing null clears the reply as well as the token
        // and table; serverDate is kept either way.
        session = result;
        if (result == null) {
            sessionToken = null;
            accounts = null;
            return;
        }
        // A reply without 1750 keeps the previous token instead of blanking it.
        String token = result.getString("1750");
        if (token != null) {
            sessionToken = token;
        }
        String date = result.getString("1022");
        // Only an eight-character value is parsed; any other length leaves serverDate unchanged,
        // while an unparsable eight-character value sets it to null.
        if (date != null && date.length() == 8) {
            serverDate = parseDate(date);
        }
        // Each table row becomes [1021, 1019, 1213], with a missing field as an empty string, so
        // the account lookups can call equals on any cell without a null check. A reply with no
        // rows gives an empty table, not null.
        int n = result.getRowCount();
        String[][] table = new String[n][];
        for (int i = 0; i < n; i++) {
            table[i] = new String[]{result.getString(i, "1021", ""), result.getString(i, "1019", ""),
                    result.getString(i, "1213", "")};
        }
        accounts = table;
    }

    /**
     * Keeps the column configuration answered after the login: each row is one table (1325 its name,
     * function id + 1) with its column headers (1327) and field ids (1328), comma-separated, stored
     * under columnConfig, the broker's group.
     */
    public static void saveColumnConfig(QueryResult result) {
        // Taken before the loop, so the group is set even when the reply has no rows.
        columnConfig = com.android.dazhihui.util.AppConfig.getQsFlag();
        for (int i = 0; i < result.getRowCount(); i++) {
            // Stored under the row's 1325 value as a two-element array [headers, field ids], with
            // a missing field as an empty string.
            com.android.dazhihui.db.AppSettings.getInstance().putStringArray(columnConfig, result.getString(i, "1325"),
                    new String[]{result.getString(i, "1327", ""), result.getString(i, "1328", "")});
        }
    }

    /** Leaves the trade account; the handshaken trade session stays for the next login. */
    public static void logout() {
        // Clears the reply, token and shareholder table; accountType, serverDate, flags and
        // pendingRequest are left as they are. Resetting gotoHandled lets the next login's
        // redirect run.
        setLoginResult(null);
        loginAccount = null;
        gotoHandled = false;
    }

    public static String getSessionId() {
        // Never null: it is an empty string before login, so createQuery can always put it.
        return sessionToken == null ? "" : sessionToken;
    }

    public static String getSessionKey() {
        // Reads the same field as getParam6183.
        return loginValue("6183");
    }

    /** 登录应答中的字段 */
    private static String loginValue(String key) {
        // Returns an empty string both when nobody is logged in and when the field is absent, so
        // callers need no null check but cannot tell the two cases apart.
        if (session == null) {
            return "";
        }
        String v = session.getString(key);
        return v == null ? "" : v;
    }

    public static String getParam6129() {
        return loginValue("6129");
    }

    public static String getParam6130() {
        return loginValue("6130");
    }

    public static String getParam6131() {
        return loginValue("6131");
    }

    public static String getParam6260() {
        return loginValue("6260");
    }

    public static String getParam6183() {
        return loginValue("6183");
    }

    public static String getParam6296() {
        return loginValue("6296");
    }

    public static String getParam6297() {
        return loginValue("6297");
    }

    public static String getParam6298() {
        return loginValue("6298");
    }

    public static String getParam2606(Context context) {
        // Ignores the login reply: field 2606 is answered with the device id.
        return getDeviceId(context);
    }

    // ------------------------------------------------------------ 组包与发送

    /** 新请求：功能号 + 客户端类别 + 会话号 */
    public static QueryResult createQuery(String functionId) {
        // These fields go into the text ahead of anything the caller adds: 21004 with the function
        // id (skipped when it is null), 1205=13, then 1750 with the token, or an empty value
        // before login.
        QueryResult q = new QueryResult(functionId);
        q.put("1205", "13");
        q.put("1750", getSessionId());
        return q;
    }

    /** 发出不关心应答的请求 */
    public static void send(QueryResult query) {
        // Wraps the built bytes in one Packet inside a TradeRequest and hands it to the
        // NetworkManager; no reply handling is attached here.
        TradeRequest request = new TradeRequest(new Packet[]{new Packet(query.build())});
        NetworkManager.getInstance().sendRequest(request);
    }

    // ------------------------------------------------------------ 股东账号

    public static boolean hasShareholderAccount() {
        return accounts != null && accounts.length > 0;
    }

    /** 某类别的股东账号(主账号优先) */
    public static String getAccount(String type) {
        if (accounts == null) {
            return null;
        }
        // Rows [3,A1,''], [3,A2,'1'], [3,A3,''] for type 3 give A2. A1 is taken as the first
        // match, A2 replaces it because its flag is 1, and A3 is skipped because found is set and
        // its flag is empty. With no flagged row the first match wins; with several flagged rows
        // the last one wins.
        String found = null;
        for (String[] row : accounts) {
            if (row[0].equals(type)) {
                if (found == null || "1".equals(row[2])) {
                    found = row[1];
                }
            }
        }
        return found;
    }

    /** 特殊(深港通等)账号：类别前加 "1" 的那一类，否则同 getAccount */
    public static String getSpecialHolderCode(String type) {
        // For type 2 it looks up category 12 first and falls back to 2 when no such row exists; it
        // returns null only when both lookups fail.
        String special = getAccount("1" + type);
        return special != null ? special : getAccount(type);
    }

    public static String[][] filterAccounts(String[] types) {
        // Keeps the table's row order and adds each row at most once, even if types repeats a
        // category. The returned rows are the same arrays held in accounts, and the result is
        // empty when accounts is null.
        List<String[]> list = new ArrayList<String[]>();
        if (accounts != null) {
            for (String[] row : accounts) {
                for (String t : types) {
                    if (row[0].equals(t)) {
                        list.add(row);
                        break;
                    }
                }
            }
        }
        return list.toArray(new String[list.size()][]);
    }

    /** 股东账号是否为该类别的主账号 */
    public static boolean isMainAccount(String holderCode, String type) {
        if (accounts == null || holderCode == null) {
            return false;
        }
        // The first row matching both category and account decides; a later duplicate with a
        // different flag is not seen.
        for (String[] row : accounts) {
            if (row[0].equals(type) && row[1].equals(holderCode)) {
                return "1".equals(row[2]);
            }
        }
        return false;
    }

    /** 账号表文本 "类别,账号,标志;..." 解析为表 */
    public static String[][] parseTable(String text) {
        if (TextUtils.isEmpty(text)) {
            return new String[0][];
        }
        // split on ; drops trailing empty rows, while split on , with -1 keeps trailing empty
        // fields, so '3,A1,;' yields one row [3, A1, '']. A row may still have fewer than three
        // fields.
        String[] rows = text.split(";");
        String[][] table = new String[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            table[i] = rows[i].split(",", -1);
        }
        return table;
    }

    /**
     * Pairs of account category (1021) and display name, read in both directions by getMarketName
     * and getMarketCode.
     */
    private static final String[][] MARKET_NAMES = {
            {"3", "上海A股"}, {"2", "深圳A股"}, {"5", "上海B股"}, {"4", "深圳B股"},
            {"9", "三板A股"}, {"10", "三板B股"}, {"7", "沪开基金"}, {"8", "深开基金"},
            {"13", "上海信用"}, {"12", "深圳信用"}, {"17", "沪港通"}, {"21", "深港通"}};

    /** 账号类别(1021)的名称 */
    public static String getMarketName(String code) {
        if (code != null) {
            for (String[] pair : MARKET_NAMES) {
                // The code is trimmed before matching, so ' 3' gives 上海A股, but an unknown code is
                // returned untrimmed.
                if (pair[0].equals(code.trim())) {
                    return pair[1];
                }
            }
        }
        return code == null ? "" : code;
    }

    /** 名称反查类别 */
    public static String getMarketCode(String name) {
        for (String[] pair : MARKET_NAMES) {
            if (pair[1].equals(name)) {
                return pair[0];
            }
        }
        // Needs an exact name match; an unknown name comes back unchanged.
        return name;
    }

    private static final String[][] MONEY_NAMES = {{"0", "人民币"}, {"1", "美元"}, {"2", "港币"}};

    public static String getMoneyTypeName(String code) {
        for (String[] pair : MONEY_NAMES) {
            if (pair[0].equals(code)) {
                return pair[1];
            }
        }
        // An unknown code comes back as it is, and null becomes an empty string.
        return code == null ? "" : code;
    }

    public static String toCurrencyCode(String name) {
        for (String[] pair : MONEY_NAMES) {
            if (pair[1].equals(name)) {
                return pair[0];
            }
        }
        // Unlike getMoneyTypeName, an unknown name maps to 0, the 人民币 code.
        return "0";
    }

    // ------------------------------------------------------------ 本地标志(新股提醒等)

    public static int getNewStockFlag(String account, String key) {
        return getNewStockFlag(account, key, "0");
    }

    public static int getNewStockFlag(String account, String key, String defaultValue) {
        String v = flags.get(account + ":" + key);
        try {
            // Parses the stored value, or the default when nothing is stored. A non-numeric value
            // gives 0 rather than the default, so a stored 'x' reads as 0.
            return Integer.parseInt(v == null ? defaultValue : v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void setNewStockFlag(String account, String key, String value) {
        flags.put(account + ":" + key, value);
    }

    public static void setNewStockFlag(String account, String key, String value, String date) {
        flags.put(account + ":" + key, value);
        // The date goes under a separate key ending in :date, which getNewStockFlag does not read.
        flags.put(account + ":" + key + ":date", date);
    }

    /** 今天是否还要提醒(每天一次) */
    public static boolean shouldRemind(Context context, int type) {
        // Keyed by accountType rather than by account, and context is not used. The first call on
        // a day records that day and returns true, and later calls that day return false. The day
        // comes from getCurrentDate, so it follows the server date when one is set.
        String key = accountType + ":remind:" + type;
        String today = getCurrentDate();
        if (today.equals(flags.get(key))) {
            return false;
        }
        flags.put(key, today);
        return true;
    }

    // ------------------------------------------------------------ 日期

    public static void setServerDate(String yyyymmdd) {
        // An unparsable value stores null, which sends getCalendar back to the device clock.
        serverDate = parseDate(yyyymmdd);
    }

    private static Calendar parseDate(String yyyymmdd) {
        try {
            Calendar c = Calendar.getInstance();
            // SimpleDateFormat is lenient by default, so an out-of-range month or day rolls over
            // instead of failing; only text it cannot read at all reaches the catch.
            c.setTime(new SimpleDateFormat("yyyyMMdd", Locale.CHINA).parse(yyyymmdd));
            return c;
        } catch (Exception e) {
            return null;
        }
    }

    public static Calendar getCalendar() {
        // Builds a fresh Calendar on each call with serverDate's time copied in, so callers can
        // add to it without moving serverDate. With a server date set, the time of day is midnight
        // of that day.
        Calendar c = Calendar.getInstance();
        if (serverDate != null) {
            c.setTime(serverDate.getTime());
        }
        return c;
    }

    /** 今天(服务器日期优先) yyyyMMdd */
    public static String getCurrentDate() {
        return getDate(0);
    }

    /** 今天起 offset 天的日期 yyyyMMdd */
    public static String getDate(int offset) {
        Calendar c = getCalendar();
        // A negative offset goes back: -1 gives the day before the server date when one is set.
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(c.getTime());
    }

    /** 查询默认开始日期：一个月前 */
    public static String getStartDate() {
        Calendar c = getCalendar();
        // Calendar clamps the day: from the 31st of a month whose previous month has 30 days, it
        // gives the 30th.
        c.add(Calendar.MONTH, -1);
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(c.getTime());
    }

    /** 下一个交易日(跳过周末) */
    public static String getNextTradeDate() {
        Calendar c = getCalendar();
        // The do-while moves at least one day, so today is never returned; from Friday or Saturday
        // it lands on Monday. Only Saturday and Sunday are skipped.
        do {
            c.add(Calendar.DAY_OF_MONTH, 1);
        } while (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(c.getTime());
    }

    /** 两位补零 */
    public static String formatPart(int value) {
        // 7 gives 07, and 12 stays 12.
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    // ------------------------------------------------------------ 格式化

    /** 按字段号格式化显示值：金额/价格保留小数，日期加分隔 */
    public static String formatValue(String key, String value) {
        if (value == null) {
            return "";
        }
        if (key == null) {
            return value;
        }
        if ("1022".equals(key) || "1023".equals(key) || "1038".equals(key) || "1046".equals(key)) {
            return formatDate(value);
        }
        if ("1041".equals(key) || "1048".equals(key) || "1181".equals(key) || "1178".equals(key)) {
            return formatPrice(value, 3);
        }
        if ("1078".equals(key) || "1079".equals(key) || "1064".equals(key) || "1065".equals(key)
                || "1087".equals(key) || "1049".equals(key) || "1074".equals(key)) {
            return formatAmount(value);
        }
        if ("1028".equals(key)) {
            return getMoneyTypeName(value);
        }
        return value;
    }

    public static String formatDate(String value) {
        // Only an eight-digit value is split into YYYY-MM-DD; anything else, including a date that
        // already has separators, comes back unchanged.
        if (value != null && value.length() == 8 && TextUtils.isDigitsOnly(value)) {
            return value.substring(0, 4) + "-" + value.substring(4, 6) + "-" + value.substring(6);
        }
        return value == null ? "" : value;
    }

    /** 金额两位小数 */
    public static String formatAmount(String value) {
        return formatPrice(value, 2);
    }

    public static String formatPrice(String value) {
        return formatPrice(value, 3);
    }

    /** 保留 scale 位小数 */
    public static String formatPrice(String value, int scale) {
        if (value == null || value.trim().length() == 0) {
            return "";
        }
        try {
            // Rounds HALF_UP, so 2.345 to two places gives 2.35, and toPlainString keeps very
            // large or small values out of exponent form. Text BigDecimal cannot read is returned
            // as it was.
            return new BigDecimal(value.trim()).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return value;
        }
    }

    /** 去掉小数末尾的 0 */
    public static String normalizePrice(String value) {
        // Null stays null, unlike in the other formatters. A value without a decimal point is
        // returned untouched, so 100 does not become 1E+2. 1.500 gives 1.5, and 10.00 gives 10
        // because toPlainString expands the stripped form.
        if (value == null || value.indexOf('.') < 0) {
            return value;
        }
        try {
            return new BigDecimal(value.trim()).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return value;
        }
    }

    public static String formatQuantity(String value) {
        if (value == null) {
            return "";
        }
        try {
            // ROUND_DOWN truncates toward zero: 123.9 gives 123 and -1.5 gives -1. An empty string
            // fails to parse and is returned as is.
            return new BigDecimal(value.trim()).setScale(0, BigDecimal.ROUND_DOWN).toPlainString();
        } catch (NumberFormatException e) {
            return value;
        }
    }

    /** 比例(维持担保比例等)，两位小数 */
    public static String formatRatio(String value) {
        return formatPrice(value, 2);
    }

    public static String formatPercent(String value) {
        String v = formatPrice(value, 2);
        // The value is not multiplied by 100: 12.3 gives 12.30%, and empty or null input stays
        // empty.
        return v.length() == 0 ? v : v + "%";
    }

    /** 买卖方向 */
    public static String formatDirection(String value) {
        // 0 is buy and 1 is sell; any other code is shown as received.
        if ("0".equals(value)) {
            return "买入";
        }
        if ("1".equals(value)) {
            return "卖出";
        }
        return value == null ? "" : value;
    }

    public static String formatAccount(String account) {
        // Keeps the first two and last two characters and stars the rest: 12345678 becomes
        // 12****78 and 12345 becomes 12*45. Four characters or fewer are returned unmasked.
        if (account == null || account.length() <= 4) {
            return account == null ? "" : account;
        }
        StringBuilder sb = new StringBuilder(account.substring(0, 2));
        for (int i = 2; i < account.length() - 2; i++) {
            sb.append('*');
        }
        return sb.append(account.substring(account.length() - 2)).toString();
    }

    // ------------------------------------------------------------ 设备

    public static String getDeviceId(Context context) {
        try {
            // Reads ANDROID_ID from the secure settings; any exception, including one from a null
            // context, yields an empty string.
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return "";
        }
    }

    public static String toBrokerName(String qsFlag) {
        return qsFlag == null ? "" : qsFlag;
    }

    // ------------------------------------------------------------ 跳转

    /** 打开交易标签(登录页或交易菜单) */
    public static void startLogin(Context context) {
        startLogin(context, 0);
    }

    public static void startLogin(Context context, int gotoFlag) {
        startLogin(context, gotoFlag, new Bundle(), null);
    }

    /** bundle 为登录参数(gotoFlag 外如 entrust_mode、DynaMenu)；有 request 或 gotoFlag 非 0 时登录后 openDynaMenu 打开 request */
    private static void startLogin(Context context, int gotoFlag, Bundle bundle, Consumer<Context> request) {
        // Always targets MainScreen on the trade tab. gotoFlag is put as a string, and
        // handleTradeRedirect reads it back with getString.
        Intent intent = new Intent(context, MainScreen.class);
        bundle.putInt("TAB_ID", TAB_ID);
        bundle.putString("gotoFlag", String.valueOf(gotoFlag));
        intent.putExtras(bundle);
        // Only a non-zero gotoFlag or a request stores the bundle and replaces pendingRequest. A
        // plain startLogin leaves any earlier pendingRequest in place, and a non-zero flag with a
        // null request clears it.
        if (gotoFlag != 0 || request != null) {
            // 登录页从登录参数读 gotoFlag，登录后带回主界面
            com.android.dazhihui.ui.session.AccountSessionManager.getInstance().setLoginBundle(bundle);
            pendingRequest = request;
        }
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** 未注册手机号时先做手机注册 */
    public static void requireLogin(Context context) {
        if (context == null) {
            return;
        }
        // Opens the registration screen by class name, whatever the login state.
        Intent intent = new Intent().setClassName(context, SCREEN_MOBILELOGINNEW);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** 退出交易并回到登录页 */
    public static void exitTrade(Context context) {
        exitTrade(context, 0);
    }

    public static void exitTrade(Context context, int gotoFlag) {
        // logout runs first, so isLoggedIn is already false when the tab opens.
        logout();
        startLogin(context, gotoFlag);
    }

    /**
     * 打开委托页：page 0 买 1 卖 2 撤单 3 持仓 4 查询；33 (进入委托) 等其他页为交易标签的委托菜单。type 为证券类别，
     * code 带不带市场前缀均可；港股 (HK) 的买卖为港股通买入/卖出，信用登录为信用账户的担保品买入/卖出等页
     */
    public static void openTradeOrder(Context context, int type, String code, String price, int page) {
        if (!isLoggedIn()) {
            // The lambda captures every argument and repeats this call after login through
            // openDynaMenu. page doubles as gotoFlag, so page 0 still stores the request because
            // the request is non-null.
            startLogin(context, page, new Bundle(), c -> openTradeOrder(c, type, code, price, page));
            return;
        }
        if (page < 0 || page > 4) {
            // Any page outside 0 to 4 shows trade-tab menu 1 instead of a screen.
            openMenuById(context, 1);
            return;
        }
        // Only buy and sell (pages 0 and 1) can switch to the Hong Kong screen; cancel, holdings
        // and query for a Hong Kong code still go to the common or margin screen.
        boolean hk = page < 2 && com.android.dazhihui.util.Functions.getStockSubType(code) == com.android.dazhihui.util.Functions.MARKET_HK;
        // The Hong Kong check wins over the account type, so a margin login buying a Hong Kong
        // code opens GgtEntrust. That screen reads the code under codes, and the others read it
        // under scode, both without the market prefix.
        Intent intent = new Intent().setClassName(context, hk ? SCREEN_GGTENTRUST : accountType == 1 ? SCREEN_MARGINCOMMONSCREEN : SCREEN_TRADECOMMONSTOCK);
        Bundle bundle = new Bundle();
        bundle.putInt("type", page);
        bundle.putString(hk ? "codes" : "scode", com.android.dazhihui.util.Functions.stripCodePrefix(code));
        bundle.putString("sprice", price);
        intent.putExtras(bundle);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** 打开业务功能：2-7 风险/知识测评(RiskEvaluationNew 的 type)，8 新开户自主回访、11 科创板知识测评(ApproriatenessTest 的 category) */
    public static void openFunction(Context context, int function) {
        if (!isLoggedIn()) {
            startLogin(context, function, new Bundle(), c -> openFunction(c, function));
            return;
        }
        // These launches add no FLAG_ACTIVITY_NEW_TASK, so context should be an Activity. Any
        // number other than 2 to 8 or 11, such as 1, 9 or 12, ends in the unavailable toast.
        if (function >= 2 && function <= 7) {
            Intent intent = new Intent().setClassName(context, SCREEN_RISKEVALUATIONNEW);
            Bundle bundle = new Bundle();
            bundle.putInt("type", function);
            intent.putExtras(bundle);
            context.startActivity(intent);
        } else if (function == 8 || function == 11) {
            Intent intent = new Intent().setClassName(context, SCREEN_APPRORIATENESSTEST);
            Bundle bundle = new Bundle();
            bundle.putInt("category", function);
            intent.putExtras(bundle);
            context.startActivity(intent);
        } else {
            showFunctionUnavailable(context);
        }
    }

    public static void showFunctionUnavailable(Context context) {
        Toast.makeText(context, "暂不支持该功能", Toast.LENGTH_SHORT).show();
    }

    /** 登录后打开未登录时要求的请求，没有时按 gotoFlag 打开页面 */
    public static void openDynaMenu(Context context, String gotoFlag, String dynaMenu) {
        // Once gotoHandled is set, later calls do nothing until logout or handleTradeRedirect
        // resets it. An empty gotoFlag neither runs anything nor marks the flag.
        if (gotoHandled || TextUtils.isEmpty(gotoFlag)) {
            return;
        }
        gotoHandled = true;
        // The request is taken and cleared before it runs, so if it finds the user still logged
        // out and calls startLogin again, the new request it stores is not wiped.
        Consumer<Context> request = pendingRequest;
        pendingRequest = null;
        if (request != null) {
            request.accept(context);
            return;
        }
        try {
            // Without a stored request the flag alone decides. 1 to 4 open that trade page through
            // openTradeOrder, 0 does nothing, and any other number, such as 5 or 8, goes to
            // openFunction. Non-numeric text is ignored.
            int id = Integer.parseInt(gotoFlag);
            if (id > 0 && id <= 4) {
                openTradeOrder(context, 1, null, null, id);
            } else if (id != 0) {
                openFunction(context, id);
            }
        } catch (NumberFormatException e) {
            // 非数字的跳转标志不处理
        }
    }

    /** 当前登录的资金账号 */
    public static String loginAccount;

    public static String getCurrentAccount() {
        // Never null: logout sets loginAccount back to null, which reads here as an empty string.
        return loginAccount == null ? "" : loginAccount;
    }

    public static String getDeviceId() {
        // Uses the application context, so no screen has to be passed in.
        return getDeviceId(com.android.dazhihui.DzhApplication.getInstance());
    }

    public static String getMacAddress() {
        try {
            java.util.Enumeration<java.net.NetworkInterface> all = java.net.NetworkInterface.getNetworkInterfaces();
            while (all != null && all.hasMoreElements()) {
                byte[] mac = all.nextElement().getHardwareAddress();
                // The first interface with a six-byte hardware address wins, in the order the
                // enumeration gives. %02X prints a negative byte as two hex digits because
                // Formatter treats a Byte as unsigned eight bits. No such interface, or any
                // exception, gives an empty string.
                if (mac != null && mac.length == 6) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        if (sb.length() > 0) {
                            sb.append(':');
                        }
                        sb.append(String.format("%02X", b));
                    }
                    return sb.toString();
                }
            }
        } catch (Exception e) {
            // 取不到网卡地址
        }
        return "";
    }

    public static String getImsi() {
        try {
            android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager)
                    com.android.dazhihui.DzhApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            // A missing permission throws SecurityException, which is caught and gives an empty
            // string, as does a null subscriber id.
            String imsi = tm == null ? null : tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    /** 反馈用的用户标志：已登录交易为 1 */
    public static String getUserFlag() {
        // Returns 1 when isLoggedIn holds and 0 otherwise, so an option or margin login also
        // counts.
        return isLoggedIn() ? "1" : "0";
    }

    /** 地址是否为 IPv4 点分格式 */
    public static boolean isValidAddress(String host) {
        if (host == null) {
            return false;
        }
        String[] parts = host.trim().split("\\.");
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            try {
                int v = Integer.parseInt(part);
                if (v < 0 || v > 255) {
                    return false;
                }
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return true;
    }

    /** 跳到交易标签且带 gotoFlag 的 intent */
    public static boolean isTradeRedirect(Bundle extras) {
        // All four conditions must hold, including a current login, so a redirect that arrives
        // before login is not reported here.
        return extras != null && extras.getInt("TAB_ID", 0) == TAB_ID && !TextUtils.isEmpty(extras.getString("gotoFlag"))
                && isLoggedIn();
    }

    public static void handleTradeRedirect(Context context, Bundle extras) {
        // Resetting gotoHandled lets this redirect run even if an earlier one was handled; extras
        // must be non-null, as isTradeRedirect checks.
        gotoHandled = false;
        openDynaMenu(context, extras.getString("gotoFlag"), extras.getString("DynaMenu"));
    }

    /** 按菜单号打开交易标签下的页面(如 1102 新股) */
    public static void openMenuById(Context context, int menuId) {
        Intent intent = new Intent(context, MainScreen.class);
        Bundle bundle = new Bundle();
        bundle.putInt("TAB_ID", TAB_ID);
        // The menu id travels as fragment_index, not gotoFlag, so neither pendingRequest nor
        // gotoHandled is involved.
        bundle.putInt("fragment_index", menuId);
        intent.putExtras(bundle);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** 会话失效：提示后回到登录页 */
    public static void promptRelogin(final Context context) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, "交易连接已断开，请重新登录。", Toast.LENGTH_SHORT).show();
        // Only shows the toast and opens the login tab with flag 0. The stored session is not
        // cleared here, and no request is kept for after login.
        startLogin(context, 0);
    }

    /** 去开户(网上开户页由 RedirectRouter 提供) */
    public static void goOpenAccount(Context context) {
        Intent intent = com.android.dazhihui.ui.delegate.helper.RedirectRouter.resolveIntent(
                new com.android.dazhihui.ui.delegate.helper.RedirectServiceData(context, 5000));
        // The router's intent is used only when it names a component; otherwise the unavailable
        // toast is shown.
        if (intent != null && intent.getComponent() != null) {
            context.startActivity(intent);
        } else {
            showFunctionUnavailable(context);
        }
    }

    /** 港股通开通的下一步参数 [账号, 步骤] */
    public static String[] getOpenSteps(String account, int step) {
        // Returns a new array on each call; a null account becomes an empty string.
        return new String[]{account == null ? "" : account, String.valueOf(step)};
    }

    /** 营业部代码的名称(12010 应答缓存) */
    public static String getDepartName(String departCode) {
        if (departCode == null) {
            return "";
        }
        // An unknown code is shown as itself; the cache is filled only by putDepartName.
        String name = departNames.get(departCode);
        return name == null ? departCode : name;
    }

    public static void putDepartName(String departCode, String name) {
        departNames.put(departCode, name);
    }

    private static final Map<String, String> departNames = new HashMap<String, String>();

    /** 提示记录的版本(按账户类别) */
    public static String getRecordVersion(int index) {
        String v = loginValue("6275");
        // Uses field 6275 from the login reply when present, else the index itself: with no such
        // field, index 2 gives 2.
        return v.length() == 0 ? String.valueOf(index) : v;
    }

    /** 默认委托价：买入取卖一(无则最新价、昨收)，卖出取买一 */
    public static String pickDefaultPrice(String action, String buyPrice, String sellPrice, String last, String prev) {
        // A buy is any action containing 买; a buy prefers the sell price and a sell prefers the
        // buy price. With action 买入, sell 10.5 and last 10.4, it returns 10.5. With sell 0 it
        // falls to 10.4, since a price must parse to more than zero. If none qualifies, it returns
        // an empty string.
        boolean buy = action != null && action.contains("买");
        String first = buy ? sellPrice : buyPrice;
        if (isPrice(first)) {
            return first;
        }
        if (isPrice(last)) {
            return last;
        }
        return isPrice(prev) ? prev : "";
    }

    private static boolean isPrice(String value) {
        if (value == null || value.trim().length() == 0) {
            return false;
        }
        try {
            return Double.parseDouble(value.trim()) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** 三板委托方式(市场, 类别)：名称与代码一一对应 */
    public static String[] getEntrustWayNames(String market, String type) {
        // Names and codes are matched by index, so 限价委托 goes with 0 and so on. Both methods ignore
        // market and type, so the two arrays must change together.
        return new String[]{"限价委托", "成交确认委托", "互报成交确认委托"};
    }

    public static String[] getEntrustWayCodes(String market, String type) {
        return new String[]{"0", "a", "b"};
    }

    /** 基金公司表的单元格颜色码：0 为默认 */
    public static int getCellCode(int row, int column) {
        // Returns 0, the default colour code, for every cell.
        return 0;
    }

    /** 协议账号(用于协议阅读记录)：当前资金账号 */
    public static String getAgreementAccount(Context context) {
        // The context is not used.
        return getCurrentAccount();
    }

    /** 券商协议 [标识_标题, 内容]，未配置时为 null */
    public static String[] getAgreementInfo(Context context) {
        if (TextUtils.isEmpty(agreementId)) {
            return null;
        }
        // The content element is an empty string.
        return new String[]{agreementId, ""};
    }

    /** 行情是否可用(已连上行情) */
    public static boolean isQuoteAvailable() {
        // Any non-null pending host counts as available.
        return com.android.dazhihui.ServerConnectionManager.getInstance().getPendingHost() != null;
    }

    /** 去掉首尾空白 */
    public static String trimValue(String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * 基金路由要 entrustMode 类账户的登录(当前类别 type 不同则先退出)：路由的 bundle(gotoFlag 为 QSID、DynaMenu、
     * entrust_mode)作登录参数，登录后再打开该路由
     */
    public static void startEntrust(int type, int entrustMode, Context context, Bundle bundle) {
        // A different type logs out first, while the same type keeps the current login. The route
        // is read before startLogin and captured, so the stored request rebuilds a FundRoute from
        // it after login.
        if (type != entrustMode) {
            logout();
        }
        String route = bundle.getString("DynaMenu");
        startLogin(context, com.android.dazhihui.util.Functions.toInt(bundle.getString("gotoFlag")), bundle,
                c -> com.android.dazhihui.ui.delegate.helper.FundRoute.openForEntrust(c,
                        new com.android.dazhihui.ui.delegate.helper.FundRoute(route)));
    }

    /** 业务办理：打开对应功能 */
    public static void openBusiness(String businessCode, Context context) {
        try {
            // A numeric code goes through openFunction, including its login redirect; other text
            // shows the unavailable toast.
            openFunction(context, Integer.parseInt(businessCode));
        } catch (NumberFormatException e) {
            showFunctionUnavailable(context);
        }
    }

    /** 处理应答中的提示标志(6274)：1 表示要弹出应答信息 */
    public static void handleResult(String flag, Activity activity, QueryResult result) {
        if ("1".equals(flag) && activity != null && !activity.isFinishing()) {
            // Prefers field 1208 of the first row and falls back to the reply's 21009 message,
            // which is empty when absent. No toast is shown for a finishing activity.
            String msg = result.getString(0, "1208", result.getMessage());
            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
        }
    }

    /** 功能页结束时要通知的回调(openFunctionWithCallback 留下) */
    public static com.android.dazhihui.ui.delegate.screen.fund.FundWebHelper.FailureCallback pendingCallback;

    /** 打开功能，功能页结束后调用 callback.onDone() (见 onFunctionDone) */
    public static void openFunctionWithCallback(Context context, int function, com.android.dazhihui.ui.delegate.screen.fund.FundWebHelper.FailureCallback callback) {
        // Only one callback is kept: a second call replaces the first without running it.
        pendingCallback = callback;
        openFunction(context, function);
    }

    /** 功能页(如风险测评)完成 */
    public static void onFunctionDone() {
        // The callback is taken and cleared before it runs, so onDone fires at most once for it,
        // and a callback that opens another function can store a new one.
        com.android.dazhihui.ui.delegate.screen.fund.FundWebHelper.FailureCallback callback = pendingCallback;
        pendingCallback = null;
        if (callback != null) {
            callback.onDone();
        }
    }
}
