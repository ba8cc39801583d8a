/*
 * Parses an intraday trend JSON response into ChartData. The response time is copied, and each
 * element of the line array is a positional row whose cell j is read as keys[j] into a KlineBar.
 * After all rows, ncf decides whether ChartDataParser.buildDateList attaches a one-day or a
 * five-day date list. Prices and volume go through the inherited decodeRange and decodeWithKeys
 * with dp and bnp. Any exception is logged, and the data built so far is returned. joinKeys
 * renders the column names as one comma-separated string.
 */
package com.drateto.quote2;

import com.drateto.core.KlineBar;
import com.drateto.log.DebugLog;
import com.drateto.core.response.ChartData;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分時走勢解析器。
 */
public class TrendParser extends FieldDecoder {

    /**
     * Column order of each line row. A row with more than these ten cells throws when keys[j] is
     * read past the end.
     */
    private String[] keys = { "time", "open", "high", "low", "price", "avg", "volume", "amount",
            "openInterest", "prev_close" };

    /**
     * 解析分时回应 → {@link ChartData}。
     *
     * @param result     回应 JSON
     * @param ncf        走勢類型："0" 當日，"-4" 多日
     */
    public ChartData parseTrend(
            String result,
            String ncf,
            String dp,
            String bnp,
            String timestamp
    ) {
        ChartData trend = new ChartData();
        try {
            JSONObject object = new JSONObject(result);
            trend.time = object.optString("time");

            /*
            * 回应 K 线阵列
            * */
            JSONArray jsonlist = object.optJSONArray("line");

            // bars and dateList are set only when line has at least one row; otherwise only time
            // is filled.
            if (jsonlist != null && jsonlist.length() > 0) {
                trend.bars = new CopyOnWriteArrayList<KlineBar>();
                for (int i = 0; i < jsonlist.length(); i++) {
                    KlineBar klineItem = new KlineBar();
                    /*
                     * k 線
                     * */
                    JSONArray jarray = jsonlist.optJSONArray(i);
                    // An out-of-range cell index, or a non-array row element, throws here. The
                    // outer catch keeps the earlier bars but skips the dateList step below.
                    for (int j = 0; j < jarray.length(); j++) {
                        String jarr = jarray.optString(j);
                        switch (keys[j]) {
                            case "time":
                                // For a fourteen-character cell, datetime gets characters 0 to 11
                                // and time gets characters 8 to 13, so the two overlap by four
                                // characters. A cell under twelve characters throws before either
                                // assignment, so both stay unset and the row continues.
                                try {
                                    /**
                                     * 日期時間 (前 12 碼)
                                     */
                                    klineItem.datetime = jarr.substring(0, 12);
                                    /**
                                     * 明細時間 (第 8 碼起)
                                     */
                                    klineItem.time =  jarr.substring(8);
                                } catch (Exception e) {
                                    DebugLog.logException(e);
                                }
                                break;
                            case "open":
                                /**
                                 * 開盤價
                                 */
                                klineItem.open = decodeRange(jarr, dp, bnp);
                                break;
                            case "high":
                                /**
                                 * 最高價
                                 */
                                klineItem.high = decodeRange(jarr, dp, bnp);
                                break;
                            case "low":
                                /**
                                 * 最低價
                                 */
                                klineItem.low = decodeRange(jarr, dp, bnp);
                                break;
                            case "price":
                                /**
                                 * 成交價
                                 */
                                klineItem.close = decodeRange(jarr, dp, bnp);
                                break;
                            case "avg":
                                /**
                                 * 成交均價
                                 */
                                klineItem.averagePrice = decodeRange(jarr, dp, bnp);
                                break;
                            case "volume":
                                /**
                                 * 成交量
                                 */
                                klineItem.volume = decodeWithKeys(jarr, dp, bnp);
                                break;
                            case "amount":
                                /**
                                 * 成交金額
                                 */
                                klineItem.amount = jarr;
                                break;
                            case "openInterest":
                                /**
                                 * 未平倉量
                                 */
                                klineItem.openInterest = roundTo0Decimals(jarr);
                                break;
                            case "prev_close":
                                /**
                                 * 參考價格
                                 */
                                klineItem.referencePrice = decodeRange(jarr, dp, bnp);
                                break;
                        }
                    }

                    trend.bars.add(klineItem);
                }

                // "0" builds a one-day list and "-4" a five-day list, and any other ncf leaves
                // dateList unset. A null ncf throws here after the bars are filled, and the outer
                // catch logs it.
                if (ncf.equalsIgnoreCase("0")) {
                    trend.dateList = ChartDataParser.buildDateList(dp, bnp, trend, "ChartTypeOneDay");
                } else if (ncf.equalsIgnoreCase("-4")) {
                    trend.dateList = ChartDataParser.buildDateList(dp, bnp, trend, "ChartTypeFiveDay");
                }
            }

        } catch (Exception e) {
            DebugLog.logException(e);
        }

        return trend;
    }

    /**
     * Joins the keys with commas and no trailing comma, giving
     * "time,open,high,low,price,avg,volume,amount,openInterest,prev_close".
     */
    public String joinKeys() {
        String split = ",";
        int keyCount = keys.length;
        int lastIndex = keyCount - 1;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keyCount; i++) {
            if (i == lastIndex) {
                sb.append(keys[i]);
            } else {
                sb.append(keys[i]).append(split);
            }
        }
        return sb.toString();
    }
}
