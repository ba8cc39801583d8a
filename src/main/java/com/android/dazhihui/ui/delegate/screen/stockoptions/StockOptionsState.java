/*
 * Holds static state shared by the stock options trade screens, plus two helpers that work on it.
 * The entrust screen reads stockEntrustTitles and stockEntrustKeys as its table header and column
 * keys and passes them through reorderColumns. When accountMode is "1", that screen picks one
 * accountList entry to supply the shareholder and account codes on its requests.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import java.util.ArrayList;

public class StockOptionsState {
    /**
     * The entrust screen matches stockCode against the first session account and prefers
     * lockedFlag "1". Index 0 is its last resort, so the list must hold at least one entry while
     * accountMode is "1".
     */
    public static ArrayList<StockOptionsItem> accountList;
    public static String[] columnSetA = null;
    public static String[] columnSetB = null;
    public static String[] columnSetC = null;
    public static String[] columnSetD = null;
    public static String[] columnSetE = null;
    public static String[] columnSetF = null;
    public static String[] columnSetG = null;
    public static String[] columnSetH = null;
    public static String[] columnSetI = null;
    public static String[] columnSetJ = null;
    public static String[] columnSetK = null;
    public static String[] columnSetL = null;
    /**
     * Titles and keys pair up by position, so the two arrays must be the same length.
     * reorderColumns rewrites them in place.
     */
    public static String[] stockEntrustTitles = null;
    public static String[] stockEntrustKeys = null;
    public static String[] columnSetO = null;
    public static String[] columnSetP = null;
    public static String[] columnSetQ = null;
    public static String[] columnSetR = null;
    public static String[] columnSetS = null;
    public static String[] columnSetT = null;
    public static String accountMode = null;
    public static String optionSetV = null;
    public static String optionSetW = null;
    public static boolean flagEnabled = true;

    public static class StockOptionsItem {
        String displayName = "";
        String accountId = "";
        String stockCode = "";
        String shareholderCode = "";
        String lockedFlag = "";
        String reservedFieldF = "";
        String reservedFieldG = "";
        String reservedFieldH = "";
    }

    // Puts a combined name/code column first, followed by the remaining columns
    public static void reorderColumns(String[] headerTitles, String[] columnKeys) {
        // Does nothing unless both arrays exist, are equally long and hold at least three columns.
        // The caller's arrays are edited directly, not copied.
        if (headerTitles != null && columnKeys != null && headerTitles.length == columnKeys.length && headerTitles.length >= 3) {
            int index;
            int codeIndex = -1;
            int nameIndex = -1;
            boolean isContract = false;
            for (index = 0; index < columnKeys.length; index++) {
                if (columnKeys[index].equals("2285")) {
                    codeIndex = index;
                    isContract = true;
                }
                if (columnKeys[index].equals("2290")) {
                    nameIndex = index;
                }
            }
            // The 2287/1037 pair is tried only when neither 2285 nor 2290 was found. If just one
            // of them is present, no fallback runs and the arrays stay as they were.
            if (nameIndex == -1 && codeIndex == -1) {
                for (index = 0; index < columnKeys.length; index++) {
                    if (columnKeys[index].equals("2287")) {
                        codeIndex = index;
                    }
                    if (columnKeys[index].equals("1037")) {
                        nameIndex = index;
                    }
                }
            }
            if (nameIndex != -1 && codeIndex != -1) {
                // Keeps every other column in order; for example, keys [A, 2290, B, 2285, C]
                // collect [A, B, C].
                String[] titleTmp = new String[(headerTitles.length - 2)];
                String[] keyTmp = new String[(headerTitles.length - 2)];
                int pos = 0;
                for (index = 0; index < columnKeys.length; index++) {
                    if (!(index == nameIndex || index == codeIndex)) {
                        titleTmp[pos] = headerTitles[index];
                        keyTmp[pos] = columnKeys[index];
                        pos++;
                    }
                }
                headerTitles[0] = isContract ? "合约名称编码" : "证券名称代码";
                columnKeys[0] = columnKeys[nameIndex];
                for (index = 1; index < columnKeys.length - 1; index++) {
                    headerTitles[index] = titleTmp[index - 1];
                    columnKeys[index] = keyTmp[index - 1];
                }
            }
        }
    }

    public static int countDecimalPlaces(String str) {
        int decimalPlaces = 0;
        if (str != null) {
            // split drops trailing empty parts, so "12." gives one part and 0. "12.345" gives 3,
            // while "1.2.3" and null give 0.
            String[] arr = str.split("\\.");
            if (arr.length != 1 && arr.length == 2) {
                decimalPlaces = arr[1].length();
            }
        }
        return decimalPlaces;
    }
}
