/*
 * Loads one-day and five-day minute trend charts for a symbol and hands the result to a
 * ChartCallback. Requests leave through fetchChartData or, for symbols ending in "cff", through
 * loadRemoteChart and loadRemoteChartBySymbol, and replies come back to an ErrorReplyHandler. On
 * the regular path, loadChartData parses the packet, merges it with the bars ChartRouter holds for
 * that symbol, and writes the merged list back. It then pads missing minutes with
 * fillOneDayTimeline or fillFiveDayTimeline before calling the callback. Reading the cache for a
 * request and merging a reply both lock on the interned symbol string. getChart picks the route
 * from timeType: 0 returns merged bars without padding, while 1 and 2 pad, and 2 counts one more
 * afternoon minute.
 */
package com.drateto.request;

import android.text.TextUtils;

import com.drateto.core.CacheStore;
import com.drateto.core.ChartRequest;
import com.drateto.core.DeviceInfo;
import com.drateto.core.KlineBar;
import com.drateto.core.TradingHours;
import com.drateto.core.TradingSession;
import com.drateto.log.DebugLog;
import com.drateto.market.AppInfo;
import com.drateto.core.response.ChartCallback;
import com.drateto.core.response.ChartData;
import com.drateto.quote2.ChartDataParser;
import com.drateto.quote2.TrendParser;
import com.drateto.a.quote.error.ErrorInfo;
import com.drateto.a.storage.ChartRouter;
import com.drateto.tcp.ErrorReplyHandler;
import com.drateto.tcp.Packet;
import com.drateto.tcp.PacketHandler;
import com.drateto.core.util.ChartMath;
import com.drateto.core.util.MarketTypeChecker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Has no fields of its own, so state shared between calls lives in the ChartRouter and CacheStore
 * singletons and in each ChartData. Transport and error reporting come from BaseRequest through
 * sendWithVersion, deliverError and deliverResponse.
 */
public class ChartLoader extends BaseRequest {

    /**
     * 在指定位置插入字串
     */
    private String insertAt(String source, String insert, int position) {
        // A null source becomes a seven-space string, so the split at position 2 still succeeds
        // and gives spaces around the insert. For a non-null source, the position must lie between
        // 0 and its length. For example, insertAt("0930", ":", 2) gives "09:30".
        if (source == null) {
            source = "       ";
        }
        return source.substring(0, position) + insert + source.substring(position, source.length());
    }

    /**
     * Creates a new SimpleDateFormat on each call because instances of that class keep mutable
     * state. Callers append the result to an eight-character date prefix and compare it with
     * KlineBar.time strings.
     */
    private String formatTime(Date time) {
        SimpleDateFormat sdf = new SimpleDateFormat("");
        return sdf.format(time);
    }

    /**
     * A ParseException is logged and not rethrown, so a string that fails to parse gives null.
     */
    private Date parseTime(String timeString) {
        Date parsed = null;
        SimpleDateFormat sdf1 = new SimpleDateFormat("");
        try {
            parsed = sdf1.parse(timeString);
        } catch (ParseException e) {
            DebugLog.logException(e);
        }
        return parsed;
    }

    // 只保留最近五天的資料
    private CopyOnWriteArrayList<KlineBar> trimToFiveDays(CopyOnWriteArrayList<KlineBar> bl) {
        // A null list is returned unchanged as null.
        if (bl == null) return null;

        ArrayList<Integer> deletIndex = new ArrayList<Integer>();
        String lastDate8Digits = "";
        int dateAmount = 0;
        for (int i = bl.size() - 1; 0 <= i; i--) {
            // The empty starting value marks the first bar visited, which always opens day one.
            // Each bar's time must be at least eight characters long.
            if (lastDate8Digits.equals("") || !lastDate8Digits.equals(bl.get(i).time.substring(0, 8))) {
                lastDate8Digits = bl.get(i).time.substring(0, 8);
                dateAmount++;
            }
            if (dateAmount > 5) {
                deletIndex.add(i);
            }
        }

        // Indices were collected in descending order, so removing them in that order never shifts
        // an index that is still waiting to be removed.
        for (int j = 0; j < deletIndex.size(); j++) {
            bl.remove(deletIndex.get(j).intValue());
        }
        return bl;
    }

    /**
     * 分时/五日 解析
     */
    private void loadChartData(Packet packet, String chartType, ChartRequest request, int timeType, ChartCallback chartCallback) {
        // Interning maps equal symbol text to a single lock object. fetchChartData takes the same
        // lock, so the newest cached time it sends never reflects a half-finished merge.
        synchronized (request.symbol.intern()) {
            CopyOnWriteArrayList<KlineBar> chartList = new CopyOnWriteArrayList<KlineBar>();

            // Only these two chart types read the cache; any other type starts from an empty list,
            // so no merge happens.
            if (chartType.equals("ChartTypeOneDay") || chartType.equals("ChartTypeFiveDay")) {
                chartList = ChartRouter.getInstance().getChartBars(chartType, request.symbol);
            }
            chartList = (chartList == null) ? new CopyOnWriteArrayList<KlineBar>() : chartList;

            // tempList keeps the freshly parsed bars, because chartdata.bars may be replaced by
            // the merged list below.
            ChartData chartdata = ChartDataParser.parseChartResponse(packet, request.symbol, chartType, request.market, request.code);
            CopyOnWriteArrayList<KlineBar> tempList = chartdata.bars;

            // With an empty cache, the parsed bars pass through untouched. When the packet carries
            // no bars, the cached list is used as the result.
            if (chartList != null && chartList.size() > 0) {
                if (chartdata.bars == null) {
                    chartdata.bars = chartList;
                } else {
                    // 分時類型處理
                    if (chartType.equals("ChartTypeOneDay")) {
                        // Compares the first new bar with the newest cached bar. The backward loop
                        // skips null entries and logs any exception thrown while reading.
                        String firstTime = tempList.get(0).time;
                        String lastTime = null;
                        for (int i = chartList.size() - 1; i >= 0; i--) {
                            try {
                                KlineBar firstKlineBar = chartList.get(i);
                                if (firstKlineBar != null) {
                                    lastTime = firstKlineBar.time;
                                    break;
                                }
                            } catch (Exception e) {
                                DebugLog.logException(e);
                            }
                        }

                        // A missing time, the literal "null", or a time of eight characters or
                        // fewer becomes an empty string; otherwise only the leading day part is
                        // kept.
                        if (firstTime == null || firstTime.equals("null") || firstTime.length() <= 8)
                            firstTime = "";
                        else
                            firstTime = firstTime.substring(0, 8);

                        if (lastTime == null || lastTime.equals("null") || lastTime.length() <= 8)
                            lastTime = "";
                        else
                            lastTime = lastTime.substring(0, 8);

                        // When the new data begins on a later day than the newest cached bar,
                        // CacheStore entries for the symbol are removed and only the packet's bars
                        // are kept. ChartRouter is then overwritten with those bars below. If the
                        // day is the same or earlier, the two lists are merged.
                        if (ChartMath.toInt(firstTime) > ChartMath.toInt(lastTime)) {
                            CacheStore.getInstance().removeAll(request.symbol);
                        }else{
                            chartdata.bars = ChartDataParser.mergeQuoteLists(chartList, tempList);
                        }
                    } else if (chartType.equals("ChartTypeFiveDay"))    // 五日
                        chartdata.bars = trimToFiveDays(ChartDataParser.mergeQuoteLists(chartList, tempList));
                }
            }

            // A latestTime shorter than twelve characters is replaced with the request's trade
            // date. The padding steps use latestTime to choose the reference minute and the date
            // prefix of generated bars.
            if (TextUtils.isEmpty(chartdata.latestTime) || chartdata.latestTime.length() < 12)
                chartdata.latestTime = request.tradeDate;

            // The date list is built after the merge so it covers the cached days as well as the
            // new ones.
            chartdata.dateList = ChartDataParser.buildDateList(request.market, request.code, chartdata, chartType);

            // 存入快取
            if (null != request.symbol && null != chartdata.bars) {
                // A new list is stored so that later inserts and removals in chartdata.bars leave
                // the cached list's length and order unchanged.
                CopyOnWriteArrayList<KlineBar> routerBars = new CopyOnWriteArrayList<KlineBar>();
                routerBars.addAll(chartdata.bars);
                ChartRouter.getInstance().putChartBars(chartType, request.symbol, routerBars);
            }

            // For a symbol containing "hk" with code exactly "1400", every bar's volume is set to
            // "0". The non-empty check is already implied by the equals test.
            if (request.symbol != null && request.symbol.contains("hk")
                    && (request.code != null && !request.code.equals("") && request.code.equals("1400")) && chartdata != null && chartdata.bars != null
                    && chartdata.bars.size() > 0) {
                for (int i = 0; i < chartdata.bars.size(); i++) {
                    KlineBar bar = chartdata.bars.get(i);
                    bar.volume = "0";
                }
            }

            // Only one-day charts get the smoothed-average difference.
            if ("ChartTypeOneDay".equals(chartType)) {
                calculateDiff(request.symbol, chartdata);
            }
            /**
             * 填補日期列表中漏掉的交易日
             */
            fillChartCodes(request, chartdata);

            // Padding runs after the cache write, so generated filler minutes reach the callback
            // but are not stored in ChartRouter.
            if (chartType.equals("ChartTypeOneDay"))
                fillOneDayTimeline(request, timeType, chartdata);
            else if (chartType.equals("ChartTypeFiveDay"))
                fillFiveDayTimeline(request, timeType, chartdata);

            // The callback runs while the symbol lock is still held, so slow work in it delays
            // other replies and requests for the same symbol.
            chartCallback.onResult(chartdata);
        }
    }


    /**
     * 分时/五日 解析
     */
    private void loadChartDataForSymbol(Packet packet, String chartType, String symbolID, String pCode, ChartCallback chartCallback) {
        synchronized (symbolID.intern()) {
            CopyOnWriteArrayList<KlineBar> chartList = new CopyOnWriteArrayList<KlineBar>();

            if (chartType.equals("ChartTypeOneDay") || chartType.equals("ChartTypeFiveDay")) {
                chartList = ChartRouter.getInstance().getChartBars(chartType, symbolID);
            }
            chartList = (chartList == null) ? new CopyOnWriteArrayList<KlineBar>() : chartList;

            // The market is the text after the first "."; without a dot, indexOf gives -1 and the
            // whole symbol is used. For example, "600000.sh" yields "sh". loadRemoteChartBySymbol
            // cuts at the last dot instead.
            String market = symbolID.substring(symbolID.indexOf(".") + 1);
            ChartData chartdata = ChartDataParser.parseChartResponse(packet, symbolID, chartType, market, pCode);
            CopyOnWriteArrayList<KlineBar> tempList = chartdata.bars;

            if (chartList != null && chartList.size() > 0) {
                if (chartdata.bars == null) {
                    chartdata.bars = chartList;
                } else {
                    // 分時類型處理
                    if (chartType.equals("ChartTypeOneDay")) {
                        String firstTime = tempList.get(0).time;
                        String lastTime = null;
                        for (int i = chartList.size() - 1; i >= 0; i--) {
                            try {
                                KlineBar firstKlineBar = chartList.get(i);
                                if (firstKlineBar != null) {
                                    lastTime = firstKlineBar.time;
                                    break;
                                }
                            } catch (Exception e) {
                                DebugLog.logException(e);
                            }
                        }

                        if (firstTime == null || firstTime.equals("null") || firstTime.length() <= 8)
                            firstTime = "";
                        else
                            firstTime = firstTime.substring(0, 8);

                        if (lastTime == null || lastTime.equals("null") || lastTime.length() <= 8)
                            lastTime = "";
                        else
                            lastTime = lastTime.substring(0, 8);

                        // Same day check as the one-day branch of loadChartData: a later first day
                        // drops the symbol's CacheStore entries and keeps only the packet's bars.
                        if (ChartMath.toInt(firstTime) > ChartMath.toInt(lastTime)) {
                            CacheStore.getInstance().removeAll(symbolID);
                        }else{
                            chartdata.bars = ChartDataParser.mergeQuoteLists(chartList, tempList);
                        }
                    } else if (chartType.equals("ChartTypeFiveDay"))    // 五日
                        chartdata.bars = trimToFiveDays(ChartDataParser.mergeQuoteLists(chartList, tempList));
                }
            }

            // The date list is built from the merged bars with the derived market and the caller's
            // code.
            chartdata.dateList = ChartDataParser.buildDateList(market, pCode, chartdata, chartType);

            // 存入快取
            if (null != symbolID && null != chartdata.bars) {
                CopyOnWriteArrayList<KlineBar> routerBars = new CopyOnWriteArrayList<KlineBar>();
                routerBars.addAll(chartdata.bars);
                ChartRouter.getInstance().putChartBars(chartType, symbolID, routerBars);
            }

            if (symbolID != null && symbolID.contains("hk")
                    && (pCode != null && !pCode.equals("") && pCode.equals("1400")) && chartdata != null && chartdata.bars != null
                    && chartdata.bars.size() > 0) {
                for (int i = 0; i < chartdata.bars.size(); i++) {
                    KlineBar bar = chartdata.bars.get(i);
                    bar.volume = "0";
                }
            }

            // The diff series is computed for one-day charts only, matching loadChartData.
            if ("ChartTypeOneDay".equals(chartType)) {
                calculateDiff(symbolID, chartdata);
            }

            chartCallback.onResult(chartdata);
        }
    }

    /**
     * Fits the bars to the expected count of minute points. It first sets the price range, then
     * finds the trading session and works out how many points should exist at the reference time.
     * Without bars, it builds filler bars from scratch. With too few, it inserts fillers at
     * missing minutes by copying a neighbouring bar. With too many, it cuts from the end.
     */
    private void fillOneDayTimeline(ChartRequest request, int timeType, ChartData res) {
        int priceDecimal = ChartMath.getPrecision(request.market, request.code);
        // Converts the previous close to an integer string scaled by the price precision. With
        // precision 2, "12.34" becomes round(1234.0), giving "1234". The open price of filler bars
        // is scaled the same way.
        String prevClose = (request.prevClose == null) ? null : Math.round(ChartMath.parseDouble(request.prevClose) * Math.pow(10, priceDecimal)) + "";
        String latestTime = res.latestTime;

        // An invalid last price stops the method before any price field or bar is changed.
        if (!ChartMath.isValidPrice(request.lastPrice)) {
            DebugLog.logError("");
            return;
        }
        // 以成交价作为补点的预设参考价
        float lastPrice = ChartMath.toFloat(request.lastPrice);

        // Slots 0, 1 and 3 of the returned array feed the maximum, minimum and range; the base
        // price is the last price.
        float[] priceRange = ChartDataParser.computePriceRange(res.bars, lastPrice);
        res.maxPrice = priceRange[0];
        res.minPrice = priceRange[1];
        res.basePrice = lastPrice;
        res.priceRange = priceRange[3];

        // A session defined for market plus code takes priority, and the market alone is the
        // fallback. Without a session the method returns with the price fields set and the bars
        // unchanged.
        TradingSession timeTable = TradingHours.getSession(request.market + request.code);
        // 先判断有没一个别的market，如果有的话就用别的market取zone
        if (timeTable == null || timeTable.timezone == null) {
            timeTable = TradingHours.getSession(request.market);
        }

        if (timeTable == null || timeTable.timezone == null) {
            return;
        }

        // Row 0 of timezone holds the morning open and close and row 1 the afternoon ones. A colon
        // is added after the second character, so a value like "0930" becomes "09:30" before
        // parsing.
        String startTime = insertAt(timeTable.timezone[0][0], ":", 2);
        String endTime = insertAt(timeTable.timezone[0][1], ":", 2);
        String startTime2 = insertAt(timeTable.timezone[1][0], ":", 2);
        String endTime2 = insertAt(timeTable.timezone[1][1], ":", 2);

        SimpleDateFormat sdf = new SimpleDateFormat("");
        try {
            Date startTimeDate = sdf.parse(startTime);
            Date endTimeDate = sdf.parse(endTime);
            Date startTimeDate2 = sdf.parse(startTime2);
            Date endTimeDate2 = sdf.parse(endTime2);
            // The morning count includes both end minutes and the afternoon count excludes one,
            // with timeType 2 adding that minute back. For 09:30–11:30 and 13:00–15:00: morning
            // 120+1 = 121, afternoon 120, total 241, or 242 with timeType 2. The cast to int
            // applies to the millisecond difference before it is divided.
            int minuteDiff = (int) (endTimeDate.getTime() - startTimeDate.getTime()) / 1000 / 60 + 1; // 在这个时间段上有多少分钟
            int minuteDiff2 = (int) (endTimeDate2.getTime() - startTimeDate2.getTime()) / 1000 / 60; // 在这个时间段上有多少分钟
            int minuteCount = minuteDiff + ((timeType == 2) ? (minuteDiff2 + 1) : minuteDiff2); // 在这个时间段上有多少分钟
            res.minuteCount = minuteCount;

            Date nowDate = new Date();
            // The current time goes through the same formatter as the session times so the two can
            // be compared on the same footing.
            Date date = sdf.parse(sdf.format(nowDate)); // 当前

            try {
                // Picks the reference moment in order: latestTime longer than twelve characters,
                // then a trade date of that length, then the newest bar's time. Each is
                // normalized, gets a colon at index 2, and is parsed; any exception is logged and
                // the earlier value kept.
                if (latestTime != null && latestTime.length() > 12) {
                    date = parseTime(insertAt(ChartMath.normalizeDateTime(latestTime), ":", 2));
                } else if (request.tradeDate != null && request.tradeDate.length() > 12) {
                    date = parseTime(insertAt(ChartMath.normalizeDateTime(request.tradeDate), ":", 2));
                } else if (res.bars != null && res.bars.size() > 0) {
                    date = parseTime(insertAt(ChartMath.normalizeDateTime(res.bars.get(res.bars.size() - 1).time), ":", 2));
                }
            } catch (Exception e) {
                DebugLog.logException(e);
            }

            // length is the number of minute points that should exist at the reference moment. It
            // is later used both as the insert limit and as the trim target.
            int length = 0; //应该显示到第几个点的时间
            // Before the morning open, an empty market expects no points. If the newest bar's day
            // differs from latestTime's day, the cached one-day bars are cleared and length is 0.
            // Otherwise the existing bar count is kept.
            if (date.getTime() - startTimeDate.getTime() < 0) { // 收盘
                if ("".equals(request.market)) {
                    length = 0;
                } else {
                    if (res.bars != null && res.bars.size() > 0) {
                        String barTime = res.bars.get(res.bars.size() - 1).time;
                        if (!TextUtils.isEmpty(latestTime) && !TextUtils.isEmpty(barTime) && (latestTime.length() >= 8)
                                && (barTime.length() >= 8) && !latestTime.substring(0, 8).equals(barTime.substring(0, 8))) {
                            ChartRouter.getInstance().clearChartBars("ChartTypeOneDay", request.symbol);
                            length = 0;
                        } else {
                            length = res.bars.size();
                        }
                    } else {
                        length = 0;
                    }
                }
            } else if (date.getTime() - startTimeDate.getTime() >= 0 && date.getTime() - endTimeDate.getTime() < 0) {// 早上开盘
                // Counts minutes since the open plus one. For a reference of 10:00 with a 09:30
                // open, that is 30 + 1 = 31 points.
                long tempMinute = (date.getTime() - startTimeDate.getTime()) / 1000 / 60;
                length = (int) tempMinute + 1;
                if (length < 1) {
                    length = 1;
                }
            } else if (date.getTime() - endTimeDate.getTime() >= 0 && date.getTime() - startTimeDate2.getTime() < 0) {// 中午
                // During the midday break the whole morning is expected. length is still 0 here,
                // so adding is the same as assigning.
                length += minuteDiff;
            } else if (date.getTime() - startTimeDate2.getTime() >= 0 && date.getTime() - endTimeDate2.getTime() < 0) { // 下午开盘
                long tempMinute = (date.getTime() - startTimeDate2.getTime()) / 1000 / 60;
                // Morning points plus minutes since the afternoon open, plus one for timeType 2.
                // At 13:10 with a 121-point morning, that is 131, or 132 for timeType 2.
                length = (int) (minuteDiff + tempMinute);
                if (timeType == 2) {
                    length += 1;
                }

            } else if (date.getTime() - endTimeDate2.getTime() >= 0) { // 收盘
                // From the afternoon close onward, the full day's minuteCount is expected.
                length += minuteCount;
            }

            String date8Digits;
            // With no bars, one bar per expected minute is built from request prices: high and
            // reference equal the last price, open is scaled like prevClose, and volume is "0".
            // The date prefix comes from latestTime, then the trade date, then today.
            if (res.bars == null || res.bars.size() <= 0) { // 空的
                res.bars = new CopyOnWriteArrayList<KlineBar>();
                SimpleDateFormat format = new SimpleDateFormat("");
                date8Digits = format.format(nowDate); // 当前时间
                if (latestTime == null) {
                    if (request.tradeDate != null) {
                        date8Digits = request.tradeDate.substring(0, 8);
                    }
                } else {
                    date8Digits = latestTime.substring(0, 8);
                }

                // The morning filler stops at whichever is smaller, length or the morning size.
                int time1Length = length; // 第一段时间的长度
                if (length >= minuteDiff) {
                    time1Length = minuteDiff;
                } else {
                    time1Length = length;
                }
                for (int i = 0; i < time1Length; i++) {
                    Date timeData = new Date();
                    long diff = i * 1000 * 60;
                    timeData.setTime(startTimeDate.getTime() + diff);

                    String time = date8Digits + formatTime(timeData);
                    KlineBar b = new KlineBar();
                    b.high = request.lastPrice;
                    b.time = time;
                    b.volume = "0";
                    b.reference = request.lastPrice;
                    b.open = request.openPrice != null ? Math.round(ChartMath.parseDouble(request.openPrice) * Math.pow(10, priceDecimal)) + "" : null;
                    b.prevClose = prevClose;
                    res.bars.add(b);
                }

                // Capping at length keeps the afternoon loop from running past the reference
                // minute; res.minuteCount already holds the uncapped value.
                if (length < minuteCount) {
                    minuteCount = length;
                }
                int time2Start;
                // For timeType 1, afternoon indices start one past the morning size and the bound
                // moves up by one, so the first time is startTime2 plus (i - minuteDiff) minutes.
                // With minuteDiff 121, i = 122 gives one minute after the afternoon open; for
                // timeType 2, i = 121 gives the open itself.
                if (timeType == 1) { // 包含中间休息时间
                    time2Start = minuteDiff + 1;
                    minuteCount++;
                } else {
                    time2Start = minuteDiff;
                }

                for (int i = time2Start; i < minuteCount; i++) {
                    Date timeData = new Date();
                    long diff = (i - minuteDiff) * 1000 * 60;
                    timeData.setTime(startTimeDate2.getTime() + diff);

                    String time = date8Digits + formatTime(timeData);
                    KlineBar b = new KlineBar();
                    b.high = request.lastPrice;
                    b.time = time;
                    b.volume = "0";
                    b.reference = request.lastPrice;
                    b.open = request.openPrice != null ? Math.round(ChartMath.parseDouble(request.openPrice) * Math.pow(10, priceDecimal)) + "" : null;
                    b.prevClose = prevClose;
                    res.bars.add(b);
                }
                // The built list is returned without the trim step, because its size comes from
                // length already.
                return;
            }

            // Too few bars: the missing minutes are filled in place, and each insert is allowed
            // only while the list stays below length, so length caps the result.
            if (res.bars.size() < length) {
                KlineBar firstKlineBar = res.bars.get(0);
                String hhmmss = firstKlineBar.time.substring(8, firstKlineBar.time.length());
                // When the first bar is not at the session open, a synthetic opening bar is placed
                // in front. Its reference and previous close come from the per-day maps for that
                // date, falling back to the last price and the scaled request prevClose.
                if (!hhmmss.equals(startTime.replace(":", ""))) {
                    KlineBar newFirstBar = new KlineBar();
                    newFirstBar.time = res.bars.get(0).time.substring(0, 8) + startTime.replace(":", ""); // 補上開盤第一筆
                    if (res.dateRefMap != null && !TextUtils.isEmpty(res.dateRefMap.get(newFirstBar.time.substring(0, 8)))) {
                        newFirstBar.reference = res.dateRefMap.get(newFirstBar.time.substring(0, 8));
                    } else {
                        newFirstBar.reference = lastPrice + "";
                    }
                    newFirstBar.high = newFirstBar.reference; // 以参考成交价
                    newFirstBar.volume = "0";
                    if (res.dateMetaMap != null && !TextUtils.isEmpty(res.dateMetaMap.get(newFirstBar.time.substring(0, 8)))) {
                        newFirstBar.prevClose = res.dateMetaMap.get(newFirstBar.time.substring(0, 8));
                    } else {
                        newFirstBar.prevClose = prevClose;
                    }
                    if (res.bars.size() < length) {
                        res.bars.add(0, newFirstBar); // 插入到第一个
                    }
                }

                // index points at the bar expected for minute i. It starts at the second bar, or
                // at the first when only one exists.
                int index = 1;
                if (1 >= res.bars.size()) {
                    index = 0;
                }
                // Generated times reuse the date of the bar at index, so every filler gets that
                // day's prefix.
                String date8 = res.bars.get(index).time.substring(0, 8);
                int time1Length = (length >= minuteDiff) ? minuteDiff : length;

                // 上午時段
                for (int i = 1; i < time1Length; i++) {
                    Date timeData = new Date();
                    long diff = i * 1000 * 60;
                    timeData.setTime(startTimeDate.getTime() + diff);

                    String time = date8 + formatTime(timeData);

                    KlineBar currBar = res.bars.get(index);
                    if (currBar == null) {
                        DebugLog.logError("");
                        break;
                    }

                    if (!currBar.time.equals(time)) {
                        if ((i <= index) || (index != res.bars.size() - 1)) {
                            currBar = res.bars.get(index - 1);
                        }

                        KlineBar b = new KlineBar();
                        b.close = currBar.close;
                        b.high = currBar.high;
                        b.time = time;
                        b.volume = "0";
                        b.reference = currBar.reference;
                        b.open = currBar.open;
                        b.prevClose = currBar.prevClose;
                        if (res.bars.size() < length) {
                            res.bars.add(i, b);
                        }
                    }
                    // Advancing without passing the end keeps index on the last bar once the real
                    // data runs out, so trailing minutes copy that bar.
                    ++index;
                    if (index >= res.bars.size()) {
                        index -= 1;
                    }
                }

                if (length < minuteCount) {
                    minuteCount = length;
                }

                // 中午休息時間
                if (minuteDiff < minuteCount) {
                    int currMinuteDiff = minuteDiff - 1;
                    KlineBar currBar = res.bars.get(index);
                    String currTime = currBar.time;

                    // 確認是否為收盤後一分鐘的點
                    Date timeData = new Date();
                    long diff = 1000 * 60;
                    timeData.setTime(endTimeDate.getTime() + diff);
                    Date timeData2 = new Date();
                    timeData2.setTime(endTimeDate2.getTime() + diff);

                    if (currTime.endsWith(formatTime(timeData)) || currTime.endsWith(formatTime(timeData2))) {
                        // 移除多出的點
                        res.bars.get(currMinuteDiff).close = currBar.close;
                        res.bars.get(currMinuteDiff).high = currBar.high;
                        String currVolume = res.bars.get(currMinuteDiff).volume;
                        res.bars.get(currMinuteDiff).volume = (ChartMath.toInt(currVolume) + ChartMath.toInt(currBar.volume)) + "";
                        res.bars.get(currMinuteDiff).reference = currBar.reference;
                        res.bars.get(currMinuteDiff).open = currBar.open;
                        res.bars.get(currMinuteDiff).prevClose = currBar.prevClose;
                        res.bars.remove(currBar);

                        if (index >= res.bars.size()) {
                            index -= 1;
                        }
                    }
                }

                int i;
                // Same afternoon start shift as the from-scratch branch: timeType 1 begins one
                // index later and raises the bound by one.
                if (timeType == 1) {
                    i = minuteDiff + 1;
                    minuteCount++;
                } else {
                    i = minuteDiff;
                }

                // 下午時段
                for (; i < minuteCount; ++i) {
                    Date timeData = new Date();
                    long diff = (i - minuteDiff) * 1000 * 60;
                    timeData.setTime(startTimeDate2.getTime() + diff);

                    String time = date8 + formatTime(timeData);

                    KlineBar currBar = res.bars.get(index);
                    if (currBar == null) {
                        DebugLog.logError("");
                        break;
                    }

                    if (!currBar.time.equals(time)) {
                        if ((i <= index) || (index != res.bars.size() - 1)) {
                            currBar = res.bars.get(index - 1);
                        }

                        KlineBar b = new KlineBar();
                        b.close = currBar.close;
                        b.high = currBar.high;
                        b.time = time;
                        b.volume = "0";
                        b.reference = currBar.reference;
                        b.open = currBar.open;
                        b.prevClose = currBar.prevClose;

                        if (res.bars.size() <= length) {
                            if (timeType == 2) {
                                res.bars.add(i, b);
                            } else if (timeType == 1) {
                                res.bars.add(i - 1, b);
                            }
                        }
                    }
                    ++index;
                    if (index >= res.bars.size()) {
                        index -= 1;
                    }
                }
            } else {
                // With enough bars and timeType 2, a copy of the last morning slot stamped at the
                // afternoon open is inserted at position minuteDiff. The check is on that
                // generated time, compared with the literal "1300", not on the bar already stored
                // at minuteDiff.
                if (timeType == 2 && res.bars.size() > minuteDiff) {
                    KlineBar firstBar = res.bars.get(minuteDiff - 1);
                    date8Digits = firstBar.time.substring(0, 8);
                    Date timeData = new Date();
                    long diff = 0;
                    timeData.setTime(startTimeDate2.getTime() + diff);
                    String timeStr = date8Digits + formatTime(timeData);
                    String hhmmStr = timeStr.substring(8, 12);
                    if (!hhmmStr.equals("1300")) {
                        KlineBar newBar = new KlineBar();
                        newBar.close = firstBar.close;
                        newBar.high = firstBar.high;
                        newBar.time = timeStr;
                        newBar.volume = "0";
                        newBar.open = firstBar.open;
                        newBar.prevClose = firstBar.prevClose;
                        newBar.reference = firstBar.reference;
                        if (res.bars.size() <= length) {
                            res.bars.add(minuteDiff, newBar);
                        }
                    }
                }
                // 多了去掉
                if (res.bars.size() > length) {
                    while (res.bars.size() > length) {
                        res.bars.remove(res.bars.size() - 1);
                    }
                }
            }
        } catch (ParseException e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Makes sure the trade day's eight-character code appears in dateList. The code comes from
     * tradeDate, then latestTime, and is otherwise empty. When it is absent, the non-empty entries
     * are counted and the code goes into the slot at that count, on the assumption that filled
     * dates are packed at the front. With three of five slots filled it lands at index 3; a full
     * list is left unchanged. Any exception is logged and swallowed.
     */
    private void fillChartCodes(ChartRequest request, ChartData res) {
        try {
            String chartCode;
            if (request != null && request.tradeDate != null && request.tradeDate.length() >= 8) {
                chartCode = request.tradeDate.substring(0, 8);
            } else if (res.latestTime != null && res.latestTime.length() >= 8) {
                chartCode = res.latestTime.substring(0, 8);
            } else {
                chartCode = "";
            }
            if ( !res.dateList.contains(chartCode) ) {
                int dateListSize = res.dateList.size();
                int index = 0;
                for( int r=0; r < dateListSize; r++){
                    if ( !TextUtils.isEmpty(res.dateList.get(r))){
                        index++;
                    }
                }
                if (index < dateListSize) {
                    res.dateList.set(index, chartCode);
                }
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    // 計算各點兩條平均線的差值
    private void calculateDiff(String symbol, ChartData data) {
        if (symbol.equals("") || symbol.equals("") || symbol.equals("") || symbol.equals("")) {
            if (data.bars != null && data.bars.size() > 0) {
                CopyOnWriteArrayList<KlineBar> bars = data.bars;
                ArrayList<Float> ema12 = new ArrayList<Float>();
                ArrayList<Float> ema26 = new ArrayList<Float>();
                // Builds two smoothed series over the closes, one value per bar, so index i of
                // each list matches bar i. The first bar seeds both with its close and gets a null
                // diff. Later bars weight the new close 2/3 against 1/3 for the first series, and
                // 1/2 against 1/2 for the second. For closes 10 then 13: (26+10)/3 = 12 and
                // (26+20)/4 = 11.5, so the diff is 0.5.
                for (int i = 0; i < bars.size(); i++) {
                    if (i > 0) {
                        float ema12Prev = 0;
                        if (ema12.size() > 0)
                            ema12Prev = ema12.get(ema12.size() - 1);
                        else
                            ema12Prev = ChartMath.toFloat(bars.get(0).close);
                        float newVal1 = (ChartMath.toFloat(bars.get(i).close) * 2 + ema12Prev * 1) / 3;
                        ema12.add(newVal1);

                        float ema26Prev = 0;
                        if (ema26.size() > 0)
                            ema26Prev = ema26.get(ema26.size() - 1);
                        else
                            ema26Prev = ChartMath.toFloat(bars.get(0).close);
                        float newVal2 = (ChartMath.toFloat(bars.get(i).close) * 2 + ema26Prev * 2) / 4;
                        ema26.add(newVal2);

                        bars.get(i).setDiff(ema12.get(i) - ema26.get(i));
                    } else {
                        ema12.add(ChartMath.toFloat(bars.get(0).close));
                        ema26.add(ChartMath.toFloat(bars.get(0).close));
                        bars.get(i).setDiff(null);
                    }
                    if (i < data.bars.size() && null != data.bars.get(i)) {
                        data.bars.get(i).setDiff(bars.get(i).getDiff());
                    }
                }
            }
        }
    }

    /**
     * Checks the symbol and chart type, then picks the route. "cff" symbols go to
     * loadRemoteChartBySymbol, and markets that MarketTypeChecker flags as separate go to
     * IntradayRequest; both deliver to the callback themselves and never use packetHandler. Other
     * symbols send an incremental request, and replies reach packetHandler. Chart types other than
     * the two named ones send nothing and report nothing.
     */
    private void fetchChartData(String symbol, String chartType, String code, ChartCallback callback, PacketHandler packetHandler) {
        if (!TextUtils.isEmpty(symbol) && !TextUtils.isEmpty(chartType)) {
            String tmp_assetType;

            if (symbol.endsWith("cff")) {
                loadRemoteChartBySymbol(symbol, chartType, code, callback);
            } else {

                if (MarketTypeChecker.isSeparateMarket(symbol)) {
                    new IntradayRequest().queryChart(symbol, chartType, callback);
                    return;
                }

                // Holds the same interned-symbol lock as the reply merge, so the time sent
                // reflects the cache after any merge already in progress.
                synchronized (symbol.intern()) {
                    CopyOnWriteArrayList<KlineBar> chartList = ChartRouter.getInstance().getChartBars(chartType, symbol);
                    chartList = (chartList == null) ? new CopyOnWriteArrayList<KlineBar>() : chartList;

                    String cTime = null;
                    if (chartList != null && chartList.size() > 0) {
                        // Takes the last element, the newest cached bar. Its time becomes the
                        // "Param" value, so the server can return only what came after it.
                        KlineBar firstBar = chartList.get(chartList.size() - 1);
                        if (firstBar != null) {
                            cTime = firstBar.time;
                        }
                    }

                    String region = "";
                    try {
                        // An empty market code from AppInfo is reported as error -8 with no
                        // request sent. An exception while resolving it is reported as -4.
                        String assetType = AppInfo.getInstance().toMarketCode(symbol);
                        if (TextUtils.isEmpty(assetType)) {
                            if (callback != null) {
                                deliverError(callback, -8, "抱歉,您无该股票类型权限");
                            }
                            return;
                        }

                        tmp_assetType = assetType;

                        // Symbols ending in "sh" or "sz" use the region "pb"; all others use the
                        // legacy code mapped from the resolved market code.
                        if (!symbol.endsWith("sh") && !symbol.endsWith("sz")) {
                            region = AppInfo.getInstance().toLegacyCode(assetType);
                        } else {
                            region = "pb";
                        }
                    } catch (Exception e) {
                        DebugLog.logException(e);
                        deliverError(callback, -4, "参数有误");
                        return;
                    }

                    if (chartType.equals("ChartTypeOneDay")) {

                        // The one-day request always carries Param, even when no cached bar
                        // supplied a time and it is null.
                        String[][] params = {
                                {"Token", DeviceInfo.locationHeader},
                                {"Symbol", symbol},
                                {"Param", cTime},
                                {"permis", tmp_assetType}
                        };
                        sendWithVersion(region, "/line", params, packetHandler, "v4");

                    } else if (chartType.equals("ChartTypeFiveDay")) {

                        String[][] params;
                        // The five-day request leaves Param out entirely when nothing is cached.
                        if (null != cTime) {
                            params = new String[][]{
                                    {"Token", DeviceInfo.locationHeader},
                                    {"Symbol", symbol},
                                    {"Param", cTime},
                                    {"permis", tmp_assetType}
                            };
                        } else {
                            params = new String[][]{
                                    {"Token", DeviceInfo.locationHeader},
                                    {"Symbol", symbol},
                                    {"permis", tmp_assetType}
                            };
                        }

                        sendWithVersion(region, "/line5d", params, packetHandler, "v4");
                    }
                }
            }
        } else {
            if (callback != null) {
                deliverError(callback, -4, "参数有误");
            }

        }
    }

    /**
     * Works like fillOneDayTimeline but over every day in dateList. Each day takes minuteCount
     * slots laid end to end, and the loop walks the days in order, filling each day's morning,
     * folding a bar stamped after the close, then filling its afternoon. Without bars, only one
     * day is built, and dateList slot 0 is overwritten with that day's date.
     */
    private void fillFiveDayTimeline(ChartRequest request, int timeType, ChartData res) {
        int priceDecimal = ChartMath.getPrecision(request.market, request.code);
        String prevClose = (request.prevClose == null) ? null : Math.round(ChartMath.parseDouble(request.prevClose) * Math.pow(10, priceDecimal)) + "";

        ArrayList<String> chartDateList = res.dateList;
        String latestTime = res.latestTime;

        if (!ChartMath.isValidPrice(request.lastPrice)) {
            DebugLog.logError("");
            return;
        }
        // 以成交价作为补点的预设参考价
        float lastPrice = ChartMath.toFloat(request.lastPrice);

        float[] priceRange = ChartDataParser.computePriceRange(res.bars, lastPrice);
        res.maxPrice = priceRange[0];
        res.minPrice = priceRange[1];
        res.basePrice = lastPrice;
        res.priceRange = priceRange[3];

        TradingSession timeTable = TradingHours.getSession(request.market + request.code);
        // 先判断有没一个别的market，如果有的话就用别的market取zone
        if (timeTable == null || timeTable.timezone == null) {
            timeTable = TradingHours.getSession(request.market);
        }

        if (timeTable == null || timeTable.timezone == null) {
            return;
        }

        String startTime = insertAt(timeTable.timezone[0][0], ":", 2);
        String endTime = insertAt(timeTable.timezone[0][1], ":", 2);
        String startTime2 = insertAt(timeTable.timezone[1][0], ":", 2);
        String endTime2 = insertAt(timeTable.timezone[1][1], ":", 2);

        SimpleDateFormat sdf = new SimpleDateFormat("");
        try {
            Date startTimeDate = sdf.parse(startTime);
            Date endTimeDate = sdf.parse(endTime);
            Date startTimeDate2 = sdf.parse(startTime2);
            Date endTimeDate2 = sdf.parse(endTime2);
            int minuteDiff = (int) (endTimeDate.getTime() - startTimeDate.getTime()) / 1000 / 60 + 1; // 在这个时间段上有多少分钟
            int minuteDiff2 = (int) (endTimeDate2.getTime() - startTimeDate2.getTime()) / 1000 / 60; // 在这个时间段上有多少分钟
            int minuteCount = minuteDiff + ((timeType == 2) ? (minuteDiff2 + 1) : minuteDiff2); // 在这个时间段上有多少分钟
            // The reported count covers five full days; with 242 minutes a day that is 1210. The
            // local minuteCount stays per-day for the slot arithmetic below.
            res.minuteCount = minuteCount * 5;

            Date nowDate = new Date();
            Date date = sdf.parse(sdf.format(nowDate)); // 当前

            try {
                if (latestTime != null && latestTime.length() > 12) {
                    date = parseTime(insertAt(ChartMath.normalizeDateTime(latestTime), ":", 2));
                } else if (request.tradeDate != null && request.tradeDate.length() > 12) {
                    date = parseTime(insertAt(ChartMath.normalizeDateTime(request.tradeDate), ":", 2));
                } else if (res.bars != null && res.bars.size() > 0) {
                    date = parseTime(insertAt(ChartMath.normalizeDateTime(res.bars.get(res.bars.size() - 1).time), ":", 2));
                }
            } catch (Exception e) {
                DebugLog.logException(e);
            }

            // latestDate ends as the last non-empty entry. Eight spaces are the default so that
            // substring(0, 8) still works when no date is present.
            int nonEmptyDatesAmount = 0;
            String latestDate = "        ";
            if (chartDateList != null) {
                for (int k = 0; k < chartDateList.size(); k++) {
                    if (!chartDateList.get(k).equals("")) {
                        latestDate = chartDateList.get(k);
                        nonEmptyDatesAmount++;
                    }
                }
            }
            int length = 0;
            if (nonEmptyDatesAmount > 0) {
                // All known days except the newest count as complete. Five dates at 242 minutes
                // each give 4 × 242 = 968 before today's progress is added.
                length = (nonEmptyDatesAmount - 1) * minuteCount; // 五天的，天数乘以每天分钟数
            }

            // 若交易日與最新資料的日期 (YYYYMMDD) 不同，表示還沒有最新一天的資料，再增加一天的長度
            if (request.tradeDate != null && !request.tradeDate.startsWith(latestDate.substring(0, 8)) && nonEmptyDatesAmount > 0) {
                length += minuteCount;
            }

            // Today's progress adds minutes as in the one-day logic. There is no branch for before
            // the morning open, so then nothing is added.
            if (date.getTime() - startTimeDate.getTime() >= 0 && date.getTime() - endTimeDate.getTime() < 0) {// 早上开盘
                long tempMinute = (date.getTime() - startTimeDate.getTime()) / 1000 / 60;
                length += ((int) tempMinute) + 1;
            } else if (date.getTime() - endTimeDate.getTime() >= 0 && date.getTime() - startTimeDate2.getTime() < 0) {// 中午
                length += minuteDiff;
            } else if (date.getTime() - startTimeDate2.getTime() >= 0 && date.getTime() - endTimeDate2.getTime() < 0) { // 下午开盘
                long tempMinute = (date.getTime() - startTimeDate2.getTime()) / 1000 / 60;
                length += (int) (minuteDiff + tempMinute);
                if (timeType == 2) {
                    length += 1;
                }

            } else if (date.getTime() - endTimeDate2.getTime() >= 0) { // 收盘
                length += minuteCount;
            }

            // With no bars, only one day of filler is built, sized by length, and the date used
            // replaces the first entry of dateList.
            if (res.bars == null || res.bars.size() <= 0) { // 空的
                res.bars = new CopyOnWriteArrayList<KlineBar>();
                SimpleDateFormat format = new SimpleDateFormat("");
                String date8Digits = format.format(nowDate); // 当前时间
                if (latestTime == null) {
                    if (request.tradeDate != null) {
                        date8Digits = request.tradeDate.substring(0, 8);
                    }
                } else {
                    date8Digits = latestTime.substring(0, 8);
                }

                int time1Length = length; // 第一段时间的长度
                if (length >= minuteDiff) {
                    time1Length = minuteDiff;
                } else {
                    time1Length = length;
                }
                for (int i = 0; i < time1Length; i++) {
                    Date timeData = new Date();
                    long diff = i * 1000 * 60;
                    timeData.setTime(startTimeDate.getTime() + diff);

                    String time = date8Digits + formatTime(timeData);

                    KlineBar b = new KlineBar();
                    b.high = request.lastPrice;
                    b.time = time;
                    b.volume = "0";
                    b.reference = request.lastPrice;
                    b.open = request.openPrice != null ? Math.round(ChartMath.parseDouble(request.openPrice) * Math.pow(10, priceDecimal)) + "" : null;
                    b.prevClose = prevClose;
                    res.bars.add(b);
                }

                if (length < minuteCount) {
                    minuteCount = length;
                }
                int time2Start;
                if (timeType == 1) { // 包含中间休息时间
                    time2Start = minuteDiff + 1;
                    minuteCount++;
                } else {
                    time2Start = minuteDiff;
                }

                for (int i = time2Start; i < minuteCount; i++) {
                    Date timeData = new Date();
                    long diff = (i - minuteDiff) * 1000 * 60;
                    timeData.setTime(startTimeDate2.getTime() + diff);

                    String time = date8Digits + formatTime(timeData);

                    KlineBar b = new KlineBar();
                    b.high = request.lastPrice;
                    b.time = time;
                    b.volume = "0";
                    b.reference = request.lastPrice;
                    b.open = request.openPrice != null ? Math.round(ChartMath.parseDouble(request.openPrice) * Math.pow(10, priceDecimal)) + "" : null;
                    b.prevClose = prevClose;
                    res.bars.add(b);
                }

                chartDateList.set(0, date8Digits);

                return;
            }

            // The day loop stops at the first empty date. addLength is the index where the day's
            // first slot belongs; dateIndex 2 at 242 minutes a day starts at 484.
            if (res.bars.size() < length) {
                for (int dateIndex = 0; dateIndex < chartDateList.size(); dateIndex++) {
                    if (chartDateList.get(dateIndex).equals("")) {
                        break;
                    }
                    KlineBar currBar;
                    String date8 = "";
                    int addLength = dateIndex * minuteCount;
                    if(!chartDateList.get(dateIndex).equals("")) {
                        date8 = chartDateList.get(dateIndex).substring(0, 8);
                    }

                    // 補當天第一根K棒
                    if (dateIndex == 0) {
                        currBar = res.bars.get(addLength);
                        String hhmmss = currBar.time.substring(8, currBar.time.length());
                        if (!hhmmss.equals(startTime.replace(":", ""))) {
                            KlineBar newFirstBar = new KlineBar();
                            newFirstBar.time = date8 + startTime.replace(":", ""); // 補上開盤第一筆
                            if (res.dateRefMap != null && !TextUtils.isEmpty(res.dateRefMap.get(newFirstBar.time.substring(0, 8)))) {
                                newFirstBar.reference = res.dateRefMap.get(newFirstBar.time.substring(0, 8));
                            } else {
                                newFirstBar.reference = lastPrice + "";
                            }
                            newFirstBar.high = newFirstBar.reference; // 以参考成交价
                            newFirstBar.volume = "0";

                            if (res.dateMetaMap != null && !TextUtils.isEmpty(res.dateMetaMap.get(newFirstBar.time.substring(0, 8)))) {
                                newFirstBar.prevClose = res.dateMetaMap.get(newFirstBar.time.substring(0, 8));
                            } else {
                                newFirstBar.prevClose = prevClose;
                            }

                            if (res.bars.size() < length) {
                                res.bars.add(addLength, newFirstBar); // 插入到第一个
                            }
                        }
                    } else {
                        currBar = null;
                        try {
                            currBar = res.bars.get(addLength);
                        } catch (ArrayIndexOutOfBoundsException e) {
                            currBar = null;
                        }
                        if (currBar == null || !currBar.time.substring(8, currBar.time.length()).equals(startTime.replace(":", ""))) {
                            KlineBar newFirstBar = new KlineBar();
                            newFirstBar.time = date8 + startTime.replace(":", ""); // 補上開盤第一筆
                            if (res.dateRefMap != null && !TextUtils.isEmpty(res.dateRefMap.get(newFirstBar.time.substring(0, 8)))) {
                                newFirstBar.reference = res.dateRefMap.get(newFirstBar.time.substring(0, 8));
                            } else {
                                newFirstBar.reference = lastPrice + "";
                            }
                            newFirstBar.high = newFirstBar.reference; // 以参考成交价
                            newFirstBar.volume = "0";

                            if (res.dateMetaMap != null && !TextUtils.isEmpty(res.dateMetaMap.get(newFirstBar.time.substring(0, 8)))) {
                                newFirstBar.prevClose = res.dateMetaMap.get(newFirstBar.time.substring(0, 8));
                            } else {
                                newFirstBar.prevClose = prevClose;
                            }

                            if (res.bars.size() < length) {
                                res.bars.add(addLength, newFirstBar); // 插入到第一个
                            }
                        }
                    }
                    int index = addLength + 1; // 指向目前比對的資料
                    if (index >= res.bars.size()) {
                        index -= 1;
                    }

                    // 補上午時段的空分鐘
                    int tmpLength = (length - addLength);
                    int time1Length = (dateIndex == nonEmptyDatesAmount - 1 && tmpLength < minuteDiff) ? tmpLength + addLength : minuteDiff + addLength;
                    for (int i = addLength + 1; i < time1Length; i++) {
                        Date timeData = new Date();
                        long diff = (i - addLength) * 1000 * 60;
                        timeData.setTime(startTimeDate.getTime() + diff);
                        String time = date8 + formatTime(timeData);

                        currBar = res.bars.get(index);
                        if (currBar == null) {
                            DebugLog.logError("");
                            break;
                        }

                        if (!currBar.time.equals(time)) {
                            if ((i <= index) || (index != res.bars.size() - 1)) {
                                currBar = res.bars.get(index - 1);
                            }

                            KlineBar b = new KlineBar();
                            b.close = currBar.close;
                            b.high = currBar.high;
                            b.time = time;
                            b.volume = "0";
                            b.reference = currBar.reference;
                            b.open = currBar.open;
                            b.prevClose = currBar.prevClose;
                            if (res.bars.size() < length) {
                                res.bars.add(i, b);
                            }
                        }
                        ++index;
                        if (index >= res.bars.size()) {
                            index -= 1;
                        }
                    }

                    // 中午休息時間
                    int time2Length = minuteDiff + addLength;
                    int time3Length = minuteCount + addLength;
                    if (dateIndex == nonEmptyDatesAmount - 1 && tmpLength < minuteCount) {
                        time3Length = tmpLength + addLength;
                    }
                    if (time2Length < time3Length) {
                        currBar = res.bars.get(index);
                        String currTime = currBar.time;

                        // 確認是否為收盤後一分鐘的點
                        Date timeData = new Date();
                        long diff = 1000 * 60;
                        timeData.setTime(endTimeDate.getTime() + diff);
                        Date timeData2 = new Date();
                        timeData2.setTime(endTimeDate2.getTime() + diff);

                        // A bar one minute past the morning or afternoon close is folded into this
                        // day's last morning slot (time2Length - 1), with volumes added, and then
                        // removed.
                        if (currTime.endsWith(formatTime(timeData)) || currTime.endsWith(formatTime(timeData2))) {
                            // 移除多出的點
                            res.bars.get(time2Length - 1).close = currBar.close;
                            res.bars.get(time2Length - 1).high = currBar.high;
                            String currVolume = res.bars.get(time2Length - 1).volume;
                            res.bars.get(time2Length - 1).volume = (ChartMath.toInt(currVolume) + ChartMath.toInt(currBar.volume)) + "";
                            res.bars.get(time2Length - 1).reference = currBar.reference;
                            res.bars.get(time2Length - 1).open = currBar.open;
                            res.bars.get(time2Length - 1).prevClose = currBar.prevClose;
                            res.bars.remove(currBar);

                            if (index >= res.bars.size()) {
                                index -= 1;
                            }
                        }
                    }

                    // 補下午時段
                    int i;
                    // The timeType 1 shift is applied per day: the afternoon starts one slot later
                    // and its bound moves up by one. The time offset subtracts both the day offset
                    // and the morning size.
                    if (timeType == 1) {
                        time3Length = time3Length + 1;
                        i = time2Length + 1;
                    } else {
                        i = time2Length;
                    }
                    for (; i < time3Length; ++i) {
                        Date timeData = new Date();
                        long diff = (i - addLength - minuteDiff) * 1000 * 60;
                        timeData.setTime(startTimeDate2.getTime() + diff);

                        String time = date8 + formatTime(timeData);

                        currBar = res.bars.get(index);
                        if (currBar == null) {
                            DebugLog.logError("");
                            break;
                        }

                        if (!currBar.time.equals(time)) {
                            if ((i <= index) || (index != res.bars.size() - 1)) {
                                currBar = res.bars.get(index - 1);
                            } else {
                                // For timeType 1, when index is the last bar and i is past it, a
                                // new formatter parses the times of the previous and current bars.
                                // A gap of more than 60 seconds switches the copy source to the
                                // previous bar. A parse failure is logged and the current bar is
                                // kept.
                                if (1 == timeType) {
                                    try {
                                        SimpleDateFormat sdfData = new SimpleDateFormat("");

                                        String pTime = res.bars.get(index-1).time;//前一筆時間
                                        String nTime = currBar.time;//下一筆時間
                                        long pLongTime = sdfData.parse(pTime).getTime() / 1000;//前一筆換算秒
                                        long nLongTime = sdfData.parse(nTime).getTime() / 1000;//下一筆換算秒

                                        //與前一筆時間差超過1分鐘時，改用前一筆的資料
                                        if (nLongTime - pLongTime > 60){
                                            currBar = res.bars.get(index-1);
                                        }

                                    } catch (Exception e) {
                                        DebugLog.logException(e);
                                    }
                                }
                            }

                            KlineBar b = new KlineBar();
                            b.close = currBar.close;
                            b.high = currBar.high;
                            b.time = time;
                            b.volume = "0";
                            b.reference = currBar.reference;
                            b.open = currBar.open;
                            b.prevClose = currBar.prevClose;

                            // The insert position is i for timeType 2 and i - 1 for timeType 1,
                            // matching the one-slot shift of timeType 1 indices.
                            if (res.bars.size() <= length) {
                                if (timeType == 2) {
                                    res.bars.add(i, b);
                                } else if (timeType == 1) {
                                    res.bars.add(i - 1, b);
                                }
                            }
                        }
                        ++index;
                        if (index >= res.bars.size()) {
                            index -= 1;
                        }
                    }
                }
            } else if (res.bars.size() > length) {
                // 多了去掉
                if (res.bars.size() > length) {
                    while (res.bars.size() > length) {
                        res.bars.remove(res.bars.size() - 1);
                    }
                }
            }
        } catch (ParseException e) {
            DebugLog.logException(e);
        }
    }

    /**
     * 走勢圖封包
     */
    private void loadRemoteChart(ChartRequest request, String chartType, int timeType, ChartCallback callback) {
        if (!TextUtils.isEmpty(request.symbol) && request.symbol.endsWith("cff")) {
            String trendType;
            try {
                if ("ChartTypeOneDay".equals(chartType)) {
                    trendType = "0";
                } else if ("ChartTypeFiveDay".equals(chartType)) {
                    trendType = "-4";
                } else {
                    if (callback != null) {
                        deliverError(callback, -4, "参数有误");
                    }
                    return;
                }
            } catch (Exception e) {
                DebugLog.logException(e);
                if (callback != null) {
                    deliverError(callback, -4, "参数有误");
                }
                return;
            }

            final TrendParser trend = new TrendParser();
            final String cType = trendType;

            ErrorReplyHandler packetHandler = new ErrorReplyHandler() {
                @Override
                public void onPacket(Packet packet) {
                    if (callback != null) {
                        String region = packet.market;
                        String symbolId = request.symbol;//全market ID
                        String market = request.market;
                        String code = request.code;
                        // The region comes from the reply packet, while market, code and full
                        // symbol come from the captured request.
                        ChartData res = trend.parseTrend(region, cType, market, code, symbolId);
                        fillChartCodes(request, res);
                        // The padding method follows the period code chosen before sending, not
                        // the chart type text.
                        if (cType.equals("0")) {
                            fillOneDayTimeline(request, timeType, res);
                        } else if (cType.equals("-4")) {
                            fillFiveDayTimeline(request, timeType, res);
                        }
                        callback.onResult(res);
                    }
                }

                @Override
                public void onResult(ErrorInfo info){
                    // Server-side errors go through deliverResponse rather than the chart
                    // callback's result path.
                    deliverResponse(callback,info);
                }

            };

            CffUrlBuilder builder = new CffUrlBuilder();
            builder.setPath("/line").setSymbol(request.symbol).setPeriod(trendType).setSelect(trend.joinKeys());

            AppInfo appInfo = AppInfo.getInstance();
            String regionCode = appInfo.toLegacyCode("cff");
            // The request goes to the region mapped from "cff" with protocol "v1", while the
            // regular path uses "v4".
            sendWithVersion(regionCode, builder.getApi(), builder.getAuthParams(), packetHandler, "v1");

        } else {
            if (callback != null) {
                deliverError(callback, -4, "参数有误");
            }
        }
    }

    /**
     * 走勢圖封包
     */
    private void loadRemoteChartBySymbol(String symbol, String chartType, String pCode, ChartCallback chartCallback) {
        if (!TextUtils.isEmpty(symbol) && symbol.endsWith("cff")) {
            String trendType;
            try {
                if ("ChartTypeOneDay".equals(chartType)) {
                    trendType = "0";
                } else if ("ChartTypeFiveDay".equals(chartType)) {
                    trendType = "-4";
                } else {
                    if (chartCallback != null) {
                        deliverError(chartCallback, -4, "参数有误");
                    }
                    return;
                }
            } catch (Exception e) {
                DebugLog.logException(e);
                if (chartCallback != null) {
                    deliverError(chartCallback, -4, "参数有误");
                }
                return;
            }

            final TrendParser trend = new TrendParser();
            final String finalSymbol = symbol;
            final String market = symbol.substring(symbol.lastIndexOf(".") + 1);
            final String cType = trendType;
            final String finalCode = pCode;
            final ChartCallback callback = chartCallback;

            ErrorReplyHandler packetHandler = new ErrorReplyHandler() {
                @Override
                public void onPacket(Packet packet) {
                    if (callback != null) {
                        String region = packet.market;
                        String symbolId = finalSymbol;//全market ID
                        ChartData res = trend.parseTrend(region, cType, market, finalCode, symbolId);
                        callback.onResult(res);
                    }
                }

                @Override
                public void onResult(ErrorInfo info){
                    deliverResponse(callback, info);
                }

            };

            CffUrlBuilder builder = new CffUrlBuilder();
            builder.setPath("/line").setSymbol(symbol).setPeriod(trendType).setSelect(trend.joinKeys());

            AppInfo appInfo = AppInfo.getInstance();
            String regionCode = appInfo.toLegacyCode("cff");
            sendWithVersion(regionCode, builder.getApi(), builder.getAuthParams(), packetHandler, "v1");


        } else {
            if (chartCallback != null) {
                deliverError(chartCallback, -4, "参数有误");
            }

        }
    }

    /**
     * 取得分時/五日走勢
     */
    public void getChart(ChartRequest request, String chartType, int timeType, ChartCallback chartCallback) {
        if (timeType == 0) {
            getChartForSymbol(request.symbol, chartType, request.code, chartCallback);
        } else if (timeType == 1 || timeType == 2) {
            if (!TextUtils.isEmpty(request.symbol) && request.symbol.endsWith("cff")) {
                loadRemoteChart(request, chartType, timeType, chartCallback);
                return;
            }

            final int cType = timeType;
            final ChartCallback callback = chartCallback;
            final ChartRequest symbolInfo = request;

            // The handler keeps a reference to the request object, so padding reads the price and
            // date fields as they stand when the reply arrives.
            fetchChartData(request.symbol, chartType, request.code, callback, new ErrorReplyHandler() {
                @Override
                public void onPacket(Packet packet) {
                    loadChartData(packet, chartType, symbolInfo, cType, callback);
                }

                @Override
                public void onResult(ErrorInfo info){
                    deliverResponse(callback, info);
                }
            });
        } else {
            if (chartCallback != null) {
                deliverError(chartCallback, -4, "参数有误");
            }
        }
    }

    /**
     * @param chartType 分時/五日
     */
    public void getChartForSymbol(String symbolID, String chartType, String pCode, ChartCallback chartCallback) {
        final String finalSymbolId = symbolID;
        final String finalCType = chartType;
        final ChartCallback finalCallback = chartCallback;
        final String finalCode = pCode;

        fetchChartData(symbolID, chartType, pCode, chartCallback, new ErrorReplyHandler() {
            @Override
            public void onPacket(Packet packet) {
                loadChartDataForSymbol(packet, finalCType, finalSymbolId, finalCode, finalCallback);
            }

            @Override
            public void onResult(ErrorInfo info){
                deliverResponse(finalCallback, info);
            }
        });
    }


}
