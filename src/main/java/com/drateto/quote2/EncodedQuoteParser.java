/*
 * Decodes a compact K-line message into a KlineResult of KlineBar objects. Rows are split by one
 * separator and cells by another, and each cell is a Base93-encoded number. parseByPeriod chooses
 * a column table from the period ID, and parseRows splits the message and pairs each cell with the
 * key at the same position. parseField then decodes the cell and stores it in the bar field that
 * the key names. Price columns go through ChartMath.formatPrice with ncf and dp, and the two
 * volume columns are scaled only when both ncf and dp are non-empty.
 */
package com.drateto.quote2;

import android.text.TextUtils;

import com.drateto.core.KlineBar;
import com.drateto.core.response.KlineResult;
import com.drateto.core.util.ChartMath;
import com.drateto.util.Base93;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * dayk weekk monthk yeark m1 m5 m15 m30 m60 m120 K 線解析（Base93 編碼資料）。
 */
public class EncodedQuoteParser {

    private static String tag = EncodedQuoteParser.class.getSimpleName();

    /**
     * Column order for a row: cell i is read as key i. All ten period tables list the same eleven
     * keys. The "none" column carries the intraday time and "transaction_price" carries the
     * amount; a cell past the eleventh is skipped.
     */
    private static final String[] dayKeys = {
            "datetime"
            , "none"
            , "openPrice"
            , "highPrice"
            , "lowPrice"
            , "closePrice"
            , "tradeVolume"
            , "reference_price"
            , "transaction_price"
            , "fp_volume"
            , "fp_amount"
    };

    private static final String[] weekKeys = {
            "datetime"
            , "none"
            , "openPrice"
            , "highPrice"
            , "lowPrice"
            , "closePrice"
            , "tradeVolume"
            , "reference_price"
            , "transaction_price"
            , "fp_volume"
            , "fp_amount"
    };

    private static final String[] monthKeys = {
            "datetime"
            , "none"
            , "openPrice"
            , "highPrice"
            , "lowPrice"
            , "closePrice"
            , "tradeVolume"
            , "reference_price"
            , "transaction_price"
            , "fp_volume"
            , "fp_amount"
    };

    private static final String[] yearKeys = {
            "datetime"
            , "none"
            , "openPrice"
            , "highPrice"
            , "lowPrice"
            , "closePrice"
            , "tradeVolume"
            , "reference_price"
            , "transaction_price"
            , "fp_volume"
            , "fp_amount"
    };

    private static final String[] m1Keys = {
            "datetime"
            , "none"
            , "openPrice"
            , "highPrice"
            , "lowPrice"
            , "closePrice"
            , "tradeVolume"
            , "reference_price"
            , "transaction_price"
            , "fp_volume"
            , "fp_amount"
    };

    private static final String[] m5Keys = {
            "datetime"
            , "none"
            , "openPrice"
            , "highPrice"
            , "lowPrice"
            , "closePrice"
            , "tradeVolume"
            , "reference_price"
            , "transaction_price"
            , "fp_volume"
            , "fp_amount"
    };

    private static final String[] m15Keys = {
            "datetime"
            , "none"
            , "openPrice"
            , "highPrice"
            , "lowPrice"
            , "closePrice"
            , "tradeVolume"
            , "reference_price"
            , "transaction_price"
            , "fp_volume"
            , "fp_amount"
    };

    private static final String[] m30Keys = {
            "datetime"
            , "none"
            , "openPrice"
            , "highPrice"
            , "lowPrice"
            , "closePrice"
            , "tradeVolume"
            , "reference_price"
            , "transaction_price"
            , "fp_volume"
            , "fp_amount"
    };

    private static final String[] m60Keys = {
            "datetime"
            , "none"
            , "openPrice"
            , "highPrice"
            , "lowPrice"
            , "closePrice"
            , "tradeVolume"
            , "reference_price"
            , "transaction_price"
            , "fp_volume"
            , "fp_amount"
    };

    private static final String[] m120Keys = {
            "datetime"
            , "none"
            , "openPrice"
            , "highPrice"
            , "lowPrice"
            , "closePrice"
            , "tradeVolume"
            , "reference_price"
            , "transaction_price"
            , "fp_volume"
            , "fp_amount"
    };


    /**
     *
     * 解析k線: 依週期選擇欄位表，未知週期回傳空結果
     * @param ID      K 線週期
     * @param message 全部資料
     * @return
     */
    public static KlineResult parseByPeriod(String ID,String message,String ncf,String dp) {
        String[] keys;

        // IDs are matched as exact strings, so case and spacing must equal a case label. An
        // unlisted ID returns a fresh KlineResult whose bars this class never assigns, and a null
        // ID throws NullPointerException from the switch.
        switch (ID) {
            case "dayk ":
                keys = dayKeys;
                break;
            case "weekk":
                keys = weekKeys;
                break;
            case "monthk":
                keys = monthKeys;
                break;
            case "yeark":
                keys = yearKeys;
                break;
            case "m1":
                keys = m1Keys;
                break;
            case "m5":
                keys = m5Keys;
                break;
            case "m15":
                keys = m15Keys;
                break;
            case "m30":
                keys = m30Keys;
                break;
            case "m60":
                keys = m60Keys;
                break;
            case "m120":
                keys = m120Keys;
                break;
            default:
                return new KlineResult();
        }

        return parseRows(ID, keys, message,ncf,dp);
    }

    /**
     * 依列分隔符號分組，每列再以欄分隔符號拆成欄位
     *
     * @param ID         K 線週期
     * @param keys       keys
     * @param allMessage 全部資料
     * @return
     */
    private static KlineResult parseRows(String ID, String[] keys, String allMessage,String ncf,String dp) {

        KlineResult data = new KlineResult();
        // bars is created before the empty check, so a null or empty message yields an empty list
        // rather than no list.
        data.bars = new CopyOnWriteArrayList<KlineBar>();
        if (allMessage == null || allMessage.length() == 0) {
            return data;
        }
        // String.split reads both Separators values as regular expressions and drops trailing
        // empty pieces, so a message that ends in a row separator adds no blank bar at the end.
        String[] rows = allMessage.split(Separators.rowSeparator);
        if (rows.length > 0) {
            for (String row : rows) {
                KlineBar item = new KlineBar();
                String[] cells = row.split(Separators.subSeparator);
                for (int i = 0; i < cells.length; i++) {
                    // A row with fewer cells than keys leaves its later bar fields unassigned, and
                    // cells past the key table are ignored.
                    if (i < keys.length) {
                        parseField(ID, keys[i], item, cells[i],ncf,dp);
                    }
                }
                // Each row adds one bar, in message order, whatever its cells decoded to.
                data.bars.add(item);
            }
        }
        return data;
    }

    /**
     * 解析單一欄位並寫入 K 線
     *
     * @param ID      K 線週期
     * @param key     keys
     * @param item    k線
     * @param message 資料
     */
    private static void parseField(String ID, String key, KlineBar item, String message,String ncf,String dp) {

        /*Base93 解碼*/
        String numberString = Base93.getDecodeNumber(message);

        // Every cell is Base93-decoded before its key is checked. datetime, amount and fpAmount
        // keep the decoded number as it is, while the price keys are formatted by
        // ChartMath.formatPrice with ncf and dp.
        if (key.equals("datetime")) {//日期
            item.datetime = numberString;
        } else if (key.equals("openPrice")) {//開
            item.open = ChartMath.formatPrice(numberString,ncf,dp);
        } else if (key.equals("highPrice")) {//高
            item.high = ChartMath.formatPrice(numberString,ncf,dp);
        } else if (key.equals("lowPrice")) {//低
            item.low = ChartMath.formatPrice(numberString,ncf,dp);
        } else if (key.equals("closePrice")) {
            item.close = ChartMath.formatPrice(numberString,ncf,dp);
        } else if (key.equals("tradeVolume")) {
            // Volume is scaled by ChartMath.scaleVolume only when both ncf and dp are non-empty;
            // if either is null or empty, the decoded number is stored unscaled. fpVolume below
            // follows the same rule.
            if (TextUtils.isEmpty(ncf) || TextUtils.isEmpty(dp)){
                item.volume = numberString;
            }else {
                item.volume = ChartMath.scaleVolume(numberString,ncf,dp);
            }
        } else if (key.equals("reference_price")) {
            item.referencePrice = ChartMath.formatPrice(numberString,ncf,dp);
        } else if (key.equals("transaction_price")) {
            // The transaction_price column fills amount rather than a price field and is not
            // formatted.
            item.amount = numberString;
        } else if (key.equals("fp_volume")) {
            if (TextUtils.isEmpty(ncf) || TextUtils.isEmpty(dp)){
                item.fpVolume = numberString;
            }else {
                item.fpVolume = ChartMath.scaleVolume(numberString, ncf, dp);
            }
        }else if (key.equals("fp_amount")) {
            item.fpAmount = numberString;
        } else if (key.equals("none")) {
            //判斷5碼，前置補0
            if (numberString != null && numberString.length() == 5){
                // A five-digit time gets a leading zero, so "93000" becomes "093000". A null value
                // or any other length is stored unchanged.
                item.time = "0" + numberString;
            }else {
                item.time = numberString;
            }
        }
    }


}
