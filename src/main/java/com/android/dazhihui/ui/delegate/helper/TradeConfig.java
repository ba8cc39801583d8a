package com.android.dazhihui.ui.delegate.helper;

/**
 * Trade login settings and the values of the logged-in account: the account kinds offered on the
 * login page, the verify types, and what the trade login (TradeAccountManager) fills in.
 */
public class TradeConfig {
    /** account kinds of the login page when the server sent none (1021 codes / names) */
    public static String[] defaultCodes = {"ZJZH", "KHH"};
    public static String[] defaultNames = {"资金账号", "客户号"};

    /** local flag keys (TradeSession.get/setNewStockFlag) */
    public static String newStockKey = "NEW_STOCK_REMIND";
    public static String convertibleBondBadgeKey = "CONVERTIBLE_BOND_BADGE";
    public static String brokerId = "CONVERTIBLE_BOND_REMIND";

    /** the logged-in fund account, its kind, the customer's name and the trade password */
    public static String accountNumber = "";
    public static String accountType = "";
    public static String userName = "";
    public static String password = "";
    /** the credit (margin) account of the customer, from the login answer */
    public static String creditAccount = "";
    /** branch code of the logged-in account */
    public static String branchCode = "";
    /** broker name shown in agreements */
    public static String brokerName = "";
    /** session id copied for requests built outside TradeSession (AccountSessionManager.refreshSession) */
    public static String sessionKey = "";
    /** extra login answer value passed to the home page web links */
    public static String specialParam = "";

    private static boolean verifyEnabled = false;
    private static String[] verifyTypeIds = new String[0];
    private static String[] verifyTypeNames = new String[0];

    /** whether the login page asks for a verify code */
    public static boolean isVerifyEnabled() {
        return verifyEnabled;
    }

    /** Verify types the server offers (ids and names in the same order). */
    public static void setVerifyTypes(String[] ids, String[] names) {
        verifyTypeIds = ids == null ? new String[0] : ids;
        verifyTypeNames = names == null ? new String[0] : names;
        verifyEnabled = verifyTypeIds.length > 0;
    }

    public static String[] getVerifyTypeIds() {
        return verifyTypeIds;
    }

    public static String[] getVerifyTypeNames() {
        return verifyTypeNames;
    }

    /** little-endian bytes of an int */
    public static byte[] toBytes(int value) {
        return new byte[]{(byte) value, (byte) (value >>> 8), (byte) (value >>> 16), (byte) (value >>> 24)};
    }

    /** int of four little-endian bytes */
    public static int toInt(byte[] b) {
        return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
    }
}
