/*
 * Requests candlestick bars for a CFF symbol and, when fetching the newest page, adds the live
 * quote from the ChartRequest to the end of the series. sendCff maps resultType to an endpoint
 * path and period, builds the query with CffUrlBuilder from the parser's keys, and sends it with
 * version "v1". The reply handler parses the packet, builds a bar from the quote and passes it to
 * appendKLine. appendKLine either merges that bar into the last parsed bar or appends it, by day,
 * week, month or year. Server errors reach the callback through deliverResponse, and bad types
 * reach it through deliverError.
 */
package com.drateto.request;

import android.text.TextUtils;

import com.drateto.core.ChartRequest;
import com.drateto.core.KlineBar;
import com.drateto.log.DebugLog;
import com.drateto.market.AppInfo;
import com.drateto.quote2.KlineParser;
import com.drateto.a.quote.error.ErrorInfo;
import com.drateto.core.response.ChartCallback;
import com.drateto.core.response.KlineResult;
import com.drateto.tcp.ErrorReplyHandler;
import com.drateto.tcp.Packet;
import com.drateto.core.util.ChartMath;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

class KLineCffRequest extends BaseRequest {


    /**
     * Takes a yyyyMMdd number and returns its week number using the China locale's calendar rules
     * for the first day of the week. A value that does not parse as yyyyMMdd throws ParseException
     * to the caller.
     */
    private int getWeekOfYear(long i) throws ParseException {
        String dt = Long.toString(i);
        String pattern = "yyyyMMdd";
        SimpleDateFormat sdf1 = new SimpleDateFormat(pattern);
        Date date = sdf1.parse(dt);
        Calendar c = Calendar.getInstance(Locale.CHINA);
        c.setTime(date);
        return c.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * Folds the earlier bar l into the newer bar c and returns c. Open comes from l's openPrice
     * and the reference price from l. High and low become the extremes of both bars, and close
     * stays c's. With withVol, volume is summed as floats and amount as longs, both turned back
     * into strings, so 100 + 50 volume gives "150.0".
     */
    private KlineBar mergeKLine(KlineBar c, KlineBar l, boolean withVol) {
        c.open = l.openPrice;
        if (ChartMath.toFloat(l.highPrice) > ChartMath.toFloat(c.high))
            c.high = l.highPrice;
        if (ChartMath.toFloat(l.lowPrice) < ChartMath.toFloat(c.low))
            c.low = l.lowPrice;
        c.referencePrice = l.referencePrice;
        if (withVol) {
            c.volume = (ChartMath.toFloat(l.volume) + ChartMath.toFloat(c.volume)) + "";
            c.amount = (ChartMath.parseLong(l.amount) + ChartMath.parseLong(c.amount)) + "";
        }
        return c;
    }

    /**
     * Returns resultList, changed in place, or unchanged when the request has no code or datetime,
     * the list or bar is null, the bar has no datetime, or any of its prices is the placeholder.
     * An empty list just receives c. Otherwise c is compared with the last bar as yyyyMMdd
     * numbers, and a c that is older than that bar is dropped.
     */
    private CopyOnWriteArrayList<KlineBar> appendKLine(CopyOnWriteArrayList<KlineBar> resultList, String resultType, ChartRequest info, KlineBar c) {
        //排除股票代號不存在, 或價格為佔位值的情況
        if (info == null || info.code == null || info.code.length() == 0 || info.datetime == null || resultList == null || c == null || c.datetime == null || c.open.equals("\u4e00") || c.low.equals("\u4e00") || c.high.equals("\u4e00") || c.close.equals("\u4e00"))
            return resultList;
        //長度大於 0 時依 dayk / 周 / 月 / 年k 合併或新增
        if (resultList.size() > 0) {
            KlineBar l = resultList.get(resultList.size() - 1);
            long dt_i = ChartMath.parseLong(c.datetime);
            long dt_l = ChartMath.parseLong(l.datetime);
            // This literal matches the "dayk " case in sendCff's switch, so both must change
            // together. For the same date, c replaces the last bar only when both volumes are
            // present, neither is the placeholder, and c's volume is larger; such a merge keeps
            // c's volume. For a later date, c is appended.
            if (resultType.equals("dayk ")) {
                if (dt_i == dt_l && c.volume != null && l.volume != null && !c.volume.equalsIgnoreCase("\u4e00") && !l.volume.equalsIgnoreCase("\u4e00") && (ChartMath.toFloat(c.volume) > ChartMath.toFloat(l.volume))) {
                    resultList.set(resultList.size() - 1, mergeKLine(c, l, false));
                } else if (dt_i > dt_l) {
                    resultList.add(c);
                }
            } else if (resultType.equals("weekk")) {
                // Only newer dates are considered. A new year always appends, even when the week
                // crosses the year boundary. Within the same year, week numbers decide between
                // merging and appending. A ParseException is logged and c is then dropped.
                if (dt_i > dt_l) {
                    try {
                        // Integer division by 10000 keeps the yyyy part of a yyyyMMdd value.
                        long dt_year_i = dt_i / 10000;
                        long dt_year_l = dt_l / 10000;
                        // 新增年
                        if (dt_year_i > dt_year_l)
                            resultList.add(c);
                            // 比較周
                        else if (dt_year_i == dt_year_l) {
                            int dt_week_i = getWeekOfYear(dt_i);
                            int dt_week_l = getWeekOfYear(dt_l);
                            if (dt_week_i == dt_week_l) {
                                resultList.set(resultList.size() - 1, mergeKLine(c, l, true));
                            } else {
                                resultList.add(c);
                            }
                        }
                    } catch (ParseException e) {
                        DebugLog.logException(e);
                    }
                }
            } else if (resultType.equals("monthk")) {
                if (dt_i > dt_l) {
                    long dt_year_i = dt_i / 10000;
                    long dt_year_l = dt_l / 10000;
                    // 新增年
                    if (dt_year_i > dt_year_l)
                        resultList.add(c);
                        // 比較月
                    else if (dt_year_i == dt_year_l) {
                        // For 12345678, /100 gives 123456 and %100 gives 56, the two digits in the
                        // month position.
                        long dt_month_i = (dt_i / 100) % 100;
                        long dt_month_l = (dt_l / 100) % 100;
                        if (dt_month_i == dt_month_l) {
                            resultList.set(resultList.size() - 1, mergeKLine(c, l, true));
                        } else if (dt_month_i > dt_month_l) {
                            resultList.add(c);
                        }
                    }
                }
            } else if (resultType.equals("yeark")) {
                // Same year merges with volume; a later year appends.
                if (dt_i > dt_l) {
                    long dt_year_i = dt_i / 10000;
                    long dt_year_l = dt_l / 10000;
                    if (dt_year_i == dt_year_l) {
                        resultList.set(resultList.size() - 1, mergeKLine(c, l, true));
                    } else if (dt_year_i > dt_year_l) {
                        resultList.add(c);
                    }
                }
            }

        } else {
            resultList.add(c);
        }
        return resultList;
    }

    /**
     * An empty code means the newest page: begin -301, end -1, with the live bar appended.
     */
    public void sendCff(final ChartRequest chartRequest, final String resultType, final ChartCallback callback) {
        sendCff(chartRequest, "", resultType, callback);
    }

    /**
     * Meaning of code: empty sets begin -301 and end -1; ending in "#" sets begin to the code
     * without "#" and end 300; anything else sets begin 300 and end to code. Only the empty and
     * "#" forms append the live bar in the reply handler.
     */
    public void sendCff(final ChartRequest chartRequest, final String code, final String resultType, final ChartCallback callback) {
        try {
            DebugLog.logInfo("KLineRequestCff", "KLineRequestCff:sendCff: = " + chartRequest.code + " " + resultType + " " + code);
        } catch (Exception ex) {
            DebugLog.logException(ex);
        }
        final KlineParser parser = new KlineParser();
        ErrorReplyHandler errorReplyHandler = new ErrorReplyHandler() {
            @Override
            public void onPacket(Packet packet) {
                // Parses the reply using the request's market type and subtype.
                KlineResult kResult = parser.parseKline(packet.market, chartRequest.marketType, chartRequest.subtype);
                if (TextUtils.isEmpty(code) || code.endsWith("#")) {
                    KlineBar c = new KlineBar();
                    try {
                        // Keeps the yyyyMMdd part of the quote time. A null or shorter datetime
                        // throws and falls to the catch below.
                        c.datetime = chartRequest.datetime.substring(0, 8);
                        c.open = chartRequest.openPrice;
                        c.high = chartRequest.highPrice;
                        c.low = chartRequest.lowPrice;
                        c.close = chartRequest.lastPrice;
                        c.referencePrice = chartRequest.preClosePrice;
                        // A null, "", "--" or "-" volume becomes "0", and a null or "" amount
                        // becomes "0", so appendKLine's number parsing gets a numeric string.
                        c.volume = (chartRequest.volume == null || chartRequest.volume.equals("") || chartRequest.volume.equals("--") || chartRequest.volume.equals("-")) ? "0" : chartRequest.volume;
                        c.amount = (chartRequest.amount == null || chartRequest.amount.equals("")) ? "0" : chartRequest.amount;

                        // 即時報價為佔位值時, 改用最後一根K線
                        if (c.open.equals("\u4e00") || c.low.equals("\u4e00") || c.high.equals("\u4e00") || c.close.equals("\u4e00")) {
                            // The last parsed bar itself is reused. Its datetime then equals the
                            // last bar's, and its volume is not larger, so appendKLine adds
                            // nothing.
                            if (kResult.bars != null && kResult.bars.size() > 0)
                                c = kResult.bars.get(kResult.bars.size() - 1);
                        }
                    } catch (Exception chartException) {
                        // Falls back to the last bar, or to null, which appendKLine ignores.
                        if (kResult.bars.size() > 0) {
                            c = kResult.bars.get(kResult.bars.size() - 1);
                        } else {
                            c = null;
                        }
                    }
                    // appendKLine returns the same list it was given, so this assignment just
                    // keeps the reference.
                    kResult.bars = appendKLine(kResult.bars, resultType, chartRequest, c);
                }
                callback.onResult(kResult);
            }

            @Override
            public void onResult(ErrorInfo error) {
                deliverResponse(callback, error);
            }
        };

        // Day, week, month and year types all use /dayk with a period, and the minute types use
        // /mink with the minute count. Any other type leaves path empty and is answered with error
        // -4.
        String path = "";
        String period = "";
        switch (resultType) {
            case "weekk":
                period = "week";
                path = "/dayk";
                break;
            case "monthk":
                period = "month";
                path = "/dayk";
                break;
            case "yeark":
                period = "year";
                path = "/dayk";
                break;
            case "dayk ":
                period = "day";
                path = "/dayk";
                break;
            case "m1":
                period = "1";
                path = "/mink";
                break;
            case "m5":
                period = "5";
                path = "/mink";
                break;
            case "m15":
                period = "15";
                path = "/mink";
                break;
            case "m30":
                period = "30";
                path = "/mink";
                break;
            case "m60":
                period = "60";
                path = "/mink";
                break;
            case "m120":
                period = "120";
                path = "/mink";
                break;
        }
        if (TextUtils.isEmpty(path)) {
            deliverError(callback, -4, "参数有误");
            return;
        }
        // select is the parser's keys joined by commas, with the final comma cut off, so getKeys
        // must return at least one key.
        StringBuilder sb = new StringBuilder();
        String[] fields = parser.getKeys();
        for (String field : fields) {
            sb.append(field).append(",");
        }
        String select = sb.toString();
        select = select.substring(0, select.length() - 1);
        CffUrlBuilder builder = new CffUrlBuilder();
        builder.setPath(path).setSymbol(chartRequest.code).setPeriod(period).setSelect(select);

        if (TextUtils.isEmpty(code)) {
            builder.setBegin("-301").setEnd("-1");
        } else {
            if (code.endsWith("#")) {
                builder.setBegin(code.substring(0, code.length() - 1)).setEnd("300");
            } else {
                builder.setBegin("300").setEnd(code);
            }
        }
        sendWithVersion(AppInfo.getInstance().toLegacyCode("cff"), builder.getApi(), builder.getAuthParams(),errorReplyHandler,"v1");
    }
}
