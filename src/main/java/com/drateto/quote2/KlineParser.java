/*
 * Parses a K-line JSON response into a KlineResult. The header fields come from code, total, begin
 * and end. Each element of the kline array is a positional row whose cell j is read as keys[j].
 * Prices and volume are converted by the inherited decodeRange and decodeWithKeys using dp and
 * bnp, and the date cell is split into an eight-character date and the remaining time. Any
 * exception is logged, and the result built so far is returned.
 */
package com.drateto.quote2;

import com.drateto.core.KlineBar;
import com.drateto.log.DebugLog;
import com.drateto.core.response.KlineResult;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * K 線解析器。
 */
public class KlineParser extends FieldDecoder {

    // K 线数组每个元素对应的列名
    /*
    * 日期
    * 开盘价
    * 最高价
    * 最低价
    * 收盘价
    * 成交量
    * 成交金额
    * 昨收价
    * */
    private String[] keys = { "date", "open", "high", "low", "close", "volume", "amount", "prevClose" };

    /**
     * Returns the array itself, not a copy, so a caller that changes an entry changes how
     * parseKline reads that column.
     */
    public String[] getKeys() {
        return keys;
    }

    /**
     * 解析 K 线回应 → {@link KlineResult}。
     *
     * @param result K 线 JSON
     */
    public KlineResult parseKline(String result, String dp, String bnp) {

        KlineResult kLineData = new KlineResult();

        try {
            JSONObject object = new JSONObject(result);
            /**
             * 商品代号
             */
            kLineData.code = object.optString("code");
            /*
             * K 线总笔数
             */
            kLineData.total = object.optInt("total");
            /**
             * 本次回应起始笔数
             */
            kLineData.begin = object.optInt("begin");
            /**
             * 本次回应结束笔数
             */
            kLineData.end = object.optInt("end");

            /**
             * K線陣列
             */
            JSONArray jsonarray = object.optJSONArray("kline");

            // bars is created only when kline has at least one row. A missing or empty array
            // leaves bars as KlineResult set it, while the header fields above are still filled.
            if (jsonarray != null && jsonarray.length() > 0) {

                kLineData.bars = new CopyOnWriteArrayList<KlineBar>();
                for (int i = 0; i < jsonarray.length(); i++) {
                    KlineBar kLineItem = new KlineBar();
                    JSONArray jarray = jsonarray.optJSONArray(i);
                    // Cell j selects keys[j], so a row with more than eight cells throws
                    // ArrayIndexOutOfBoundsException. The outer catch logs it and stops the parse,
                    // keeping the bars already added. A non-array row element ends the parse the
                    // same way.
                    for (int j = 0; j < jarray.length(); j++) {
                        String jarr = jarray.optString(j);

                        switch (keys[j]) {
                            case "date":
                                // For a twelve-character cell, datetime gets the first eight
                                // characters and time the last four. A cell shorter than eight
                                // characters throws before either assignment, and the catch logs
                                // it, so the row continues with datetime and time unset.
                                try {
                                    /**
                                     * 日期 (前 8 碼)
                                     */
                                    kLineItem.datetime = jarr.substring(0, 8);
                                    /**
                                     * 明細時間 (其餘部份)
                                     */
                                    kLineItem.time = jarr.substring(8);
                                } catch (Exception e) {
                                    DebugLog.logException(e);
                                }

                                break;
                            case "open":
                                /**
                                 * 開盤價
                                 */
                                kLineItem.open = decodeRange(jarr, dp, bnp);
                                break;
                            case "high":
                                /**
                                 * 最高價
                                 */
                                kLineItem.high = decodeRange(jarr, dp, bnp);
                                break;
                            case "low":
                                /**
                                 * 最低價
                                 */
                                kLineItem.low = decodeRange(jarr, dp, bnp);
                                break;
                            case "close":
                                /**
                                 * 收盤價
                                 */
                                kLineItem.close = decodeRange(jarr, dp, bnp);
                                break;
                            case "volume":
                                /**
                                 * 成交量
                                 */
                                kLineItem.volume = decodeWithKeys(jarr, dp, bnp);
                                break;
                            case "amount":
                                /**
                                 * 成交金額，以 Long 讀取後以字串承接。
                                 */
                                kLineItem.amount = String.valueOf(jarray.optLong(j));
                                break;
                            case "prevClose":
                                /**
                                 * 參考價格
                                 */
                                kLineItem.referencePrice = decodeRange(jarr, dp, bnp);
                                break;
                        }
                    }
                    // The bar is added even when some of its cells failed to parse.
                    kLineData.bars.add(kLineItem);

                }
            }

        } catch (Exception e) {
            DebugLog.logException(e);
        }

        return kLineData;
    }
}
