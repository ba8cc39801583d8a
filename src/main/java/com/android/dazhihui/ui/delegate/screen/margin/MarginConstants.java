/*
 * Shared static state for the margin trading screens: a login flag, account type and name, a list
 * of MarginItem rows, and two index-aligned arrays of trade-type labels.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import java.util.ArrayList;

public class MarginConstants {

    public static String loginFlag;

    public static String accountType;

    public static String accountName;

    /**
     * 字段默认取 EMPTY 的当前值
     */
    public static class MarginItem {
        public String first = MarginConstants.EMPTY;
        public String second = MarginConstants.EMPTY;
        public String third = MarginConstants.EMPTY;
        public String fourth = MarginConstants.EMPTY;
        public String fifth = MarginConstants.EMPTY;
        public String sixth = MarginConstants.EMPTY;
        public String seventh = MarginConstants.EMPTY;
        public String eighth = MarginConstants.EMPTY;

    }

    /**
     * 融资保证金交易类型
     */
    public final static String[] tradeTypeNames = {"", "买入", "卖出", "转入", "转出", "还款", "还券"};

    /**
     * Entry i is the availability label for tradeTypeNames[i]; index 0 is empty in both arrays.
     */
    public final static String[] tradeTypeAvailableNames = {"", "可买", "可卖", "可转", "可转", "可用", "可用"};

    public static ArrayList<MarginItem> items;


    /**
     * 登录标志为"1"时返回true；未设置时置为"1"
     */
    public static boolean isLoginFlagSet() {
        // A null or empty flag is first written as "1", so this call returns true and also changes
        // the shared flag.
        if (loginFlag == null || loginFlag.equals("")) {
            loginFlag = "1";
        }
        return loginFlag.equals("1");
    }

    public static String EMPTY = "";

}
