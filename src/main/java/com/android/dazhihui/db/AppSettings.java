package com.android.dazhihui.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.dazhihui.DzhApplication;
import com.google.gson.Gson;

/**
 * Settings the trade and login screens keep between starts, as static fields: load() reads
 * them all, save(id) writes one of them (ids below), close() writes them all.
 * They are stored as JSON in the preferences "dzh_app_settings".
 */
public class AppSettings {

    public static final int ID_MOBILE_LOGIN_INFO = 43;
    public static final int ID_TRADE_ACCOUNTS = 2;
    public static final int ID_DEPART_INFO = 3;
    public static final int ID_BRANCH_CODES = 4;
    public static final int ID_TRADE_CONFIGS = 5;
    public static final int ID_SELF_STOCKS = 6;
    public static final int ID_TRADE_ONLINE_TIME = 7;
    public static final int ID_TRADE_ACCOUNT = 8;
    public static final int ID_LOGIN_STATE = 9;
    public static final int ID_ACCOUNT_TABLE = 10;
    public static final int ID_ACCOUNT_RECORDS = 54;
    public static final int ID_TRADE_TIP_RECORDS = 55;

    /** Phone login: {phone number, password/credential}. */
    public static String[] mobileLoginInfo;
    /** Trade accounts: {entrust mode, account type, account, ...} per row. */
    public static String[][] tradeAccounts;
    /** Branch (营业部) lists: row {codes joined by ",", names joined by ","}. */
    public static String[][] departInfo;
    /** {account type, branch code} per row. */
    public static String[][] branchCodes;
    /** {account type, broker id, ...} per row. */
    public static String[][] tradeConfigs;
    /** Self stocks kept for the quick trade panel. */
    public static String[][] selfStocks;
    /** Accounts table of the phone login. */
    public static String[][] accountTable;
    /** New-stock accounts: {account type, user name, exchange type, account} per row. */
    public static String[][] accountRecords;
    /** Minutes of trade online time before the trade login ends (0 = no limit). */
    public static int tradeOnlineTime;
    /** Account used for the push binding / self-stock sync. */
    public static String tradeAccount;
    /** Login state of the phone user (0 = not logged in). */
    public static int loginState;
    /** Trade tips already shown: "key:date," records. */
    public static String tradeTipRecords;

    private static AppSettings instance;
    private static final Gson gson = new Gson();

    private AppSettings() {
    }

    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    private static SharedPreferences prefs() {
        Context context = DzhApplication.getInstance();
        return context == null ? null : context.getSharedPreferences("dzh_app_settings", Context.MODE_PRIVATE);
    }

    /** Reads every setting from the store. */
    public static void load() {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        mobileLoginInfo = read(prefs, ID_MOBILE_LOGIN_INFO, String[].class);
        tradeAccounts = read(prefs, ID_TRADE_ACCOUNTS, String[][].class);
        departInfo = read(prefs, ID_DEPART_INFO, String[][].class);
        branchCodes = read(prefs, ID_BRANCH_CODES, String[][].class);
        tradeConfigs = read(prefs, ID_TRADE_CONFIGS, String[][].class);
        selfStocks = read(prefs, ID_SELF_STOCKS, String[][].class);
        accountTable = read(prefs, ID_ACCOUNT_TABLE, String[][].class);
        accountRecords = read(prefs, ID_ACCOUNT_RECORDS, String[][].class);
        tradeOnlineTime = prefs.getInt(String.valueOf(ID_TRADE_ONLINE_TIME), tradeOnlineTime);
        loginState = prefs.getInt(String.valueOf(ID_LOGIN_STATE), loginState);
        tradeAccount = prefs.getString(String.valueOf(ID_TRADE_ACCOUNT), tradeAccount);
        tradeTipRecords = prefs.getString(String.valueOf(ID_TRADE_TIP_RECORDS), tradeTipRecords);
    }

    private static <T> T read(SharedPreferences prefs, int id, Class<T> type) {
        String json = prefs.getString(String.valueOf(id), null);
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    /** Writes the setting with the given id. */
    public void save(int id) {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        String key = String.valueOf(id);
        switch (id) {
            case ID_MOBILE_LOGIN_INFO:
                editor.putString(key, gson.toJson(mobileLoginInfo));
                break;
            case ID_TRADE_ACCOUNTS:
                editor.putString(key, gson.toJson(tradeAccounts));
                break;
            case ID_DEPART_INFO:
                editor.putString(key, gson.toJson(departInfo));
                break;
            case ID_BRANCH_CODES:
                editor.putString(key, gson.toJson(branchCodes));
                break;
            case ID_TRADE_CONFIGS:
                editor.putString(key, gson.toJson(tradeConfigs));
                break;
            case ID_SELF_STOCKS:
                editor.putString(key, gson.toJson(selfStocks));
                break;
            case ID_ACCOUNT_TABLE:
                editor.putString(key, gson.toJson(accountTable));
                break;
            case ID_ACCOUNT_RECORDS:
                editor.putString(key, gson.toJson(accountRecords));
                break;
            case ID_TRADE_ONLINE_TIME:
                editor.putInt(key, tradeOnlineTime);
                break;
            case ID_LOGIN_STATE:
                editor.putInt(key, loginState);
                break;
            case ID_TRADE_ACCOUNT:
                editor.putString(key, tradeAccount);
                break;
            case ID_TRADE_TIP_RECORDS:
                editor.putString(key, tradeTipRecords);
                break;
            default:
                return;
        }
        editor.apply();
    }

    /** Writes every setting (the screens call it when they leave). */
    public void close() {
        int[] ids = {ID_MOBILE_LOGIN_INFO, ID_TRADE_ACCOUNTS, ID_DEPART_INFO, ID_BRANCH_CODES, ID_TRADE_CONFIGS,
                ID_SELF_STOCKS, ID_ACCOUNT_TABLE, ID_ACCOUNT_RECORDS, ID_TRADE_ONLINE_TIME, ID_LOGIN_STATE,
                ID_TRADE_ACCOUNT, ID_TRADE_TIP_RECORDS};
        for (int id : ids) {
            save(id);
        }
    }

    /** Stores a string array under a name in a settings group (read back by getStringArray). */
    public void putStringArray(String group, String name, String[] values) {
        SharedPreferences prefs = prefs();
        if (prefs != null && name != null) {
            prefs.edit().putString("array:" + group + ":" + name, gson.toJson(values)).apply();
        }
    }

    /** String array stored under a name in a settings group (e.g. a trade column config), or null. */
    public String[] getStringArray(String group, String name) {
        SharedPreferences prefs = prefs();
        if (prefs == null || name == null) {
            return null;
        }
        String json = prefs.getString("array:" + group + ":" + name, null);
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, String[].class);
        } catch (Exception e) {
            return null;
        }
    }
}
