/*
 * Builds K-line bar lists for one symbol from three sources: a local bar cache in ChartRouter, a
 * server reply, and the live quote fields of the ChartRequest. requestKline checks its input and
 * hands some symbol families to other loaders. The rest go to fetchKline, which sends the cache's
 * last bar time; its reply handler merges the reply into the cache, stores the result, builds a
 * live bar and folds it in with appendBar. Day, week, month and year results also get adjustment
 * factors, taken from AuctionListCache or fetched through fetchAndAdjust. Setup and reply both
 * lock on request.symbol.
 */
package com.drateto.request;

import android.text.TextUtils;

import com.drateto.core.AuctionListCache;
import com.drateto.core.ChartRequest;
import com.drateto.core.DeviceInfo;
import com.drateto.core.KlineBar;
import com.drateto.log.DebugLog;
import com.drateto.market.AppInfo;
import com.drateto.a.quote.error.ErrorInfo;
import com.drateto.quote2.EncodedQuoteParser;
import com.drateto.quote2.PriceAdjuster2;
import com.drateto.core.response.AdjustResult;
import com.drateto.core.response.BaseResponse;
import com.drateto.core.response.ChartCallback;
import com.drateto.core.response.ChartCallback2;
import com.drateto.core.response.KlineResult;
import com.drateto.a.storage.ChartRouter;
import com.drateto.tcp.ErrorReplyHandler;
import com.drateto.tcp.Packet;
import com.drateto.core.util.ChartMath;
import com.drateto.core.util.MarketTypeChecker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class KlineLoader2 extends BaseRequest
{
    private final int[] sizes = new int[]{3, 10, 8, 9, 7, 11, 13, 20};

    /**
     * 指定日期為該年度的第幾個星期
     *
     * @param time 日期(yyyyMMdd)
     * @return 第幾個星期
     * @throws ParseException 日期格式錯誤
     */
    private int getWeekOfYear(long time) throws ParseException
    {
        // The long is printed as digits and parsed as yyyyMMdd, so 20240314 becomes 14 March 2024.
        // A value that does not parse raises the ParseException that the weekly branch of
        // appendBar catches. Parsing is lenient by default, so out-of-range fields roll over
        // instead of failing. A new formatter per call means no formatter state is shared between
        // threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date d = sdf.parse(Long.toString(time));

        // Week numbering follows the Locale.CHINA calendar's first-day-of-week and minimal-days
        // rules, so a late-December date can fall in week 1.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTime(d);
        return calendar.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * 合併兩日期K線資訊
     *
     * @param bar
     * @param target
     * @param accumulate 是否累計交易量
     * @return bar
     */
    private KlineBar mergeBars(KlineBar bar, KlineBar target, boolean accumulate)
    {
        // bar is the newer bar, and the returned object replaces the list's last entry. It takes
        // the older bar's open and preClose, while high and low widen to cover both. Example:
        // older high 10.5 and low 9.8, newer high 10.2 and low 9.6, give high 10.5 and low 9.6.
        // close and time stay the newer ones.
        bar.open = target.open;
        if (ChartMath.parseDouble(target.high) > ChartMath.parseDouble(bar.high))
            bar.high = target.high;
        if (ChartMath.parseDouble(target.low) < ChartMath.parseDouble(bar.low))
            bar.low = target.low;
        bar.preClose = target.preClose;

        // dayk passes false and keeps the newer volume, amount, open interest and settlement as
        // they are. Week, month and year pass true and sum volume, amount and open interest,
        // keeping the newer settlement unless it is empty.
        if (accumulate)
        {
            bar.volume = "" + (ChartMath.parseDouble(target.volume) + ChartMath.parseDouble(bar.volume));
            bar.amount = "" + (ChartMath.parseLong(target.amount) + ChartMath.parseLong(bar.amount));
            bar.openInterest = "" + (ChartMath.parseDouble(target.openInterest) + ChartMath.parseDouble(bar.openInterest));
            if (TextUtils.isEmpty(bar.settlement))
                bar.settlement = target.settlement;
        }

        return bar;
    }

    /**
     * 檢查K線資料
     *
     * @param list    原始資料
     * @param key     週期
     * @param request 商品
     * @param bar     要加入的資料
     * @return 處理後的資料
     */
    private CopyOnWriteArrayList<KlineBar> appendBar(CopyOnWriteArrayList<KlineBar> list, String key,
                                                     ChartRequest request, KlineBar bar)
    {
        // The list comes back unchanged when the request has no non-empty symbol or no timeKey,
        // when the list or bar is null, when the bar has no time, or when its open, low, high or
        // close holds the "一" marker. This method only adds or replaces bars and never removes
        // any.
        if (request != null && request.symbol != null && request.symbol.length() != 0 && request.timeKey != null)
        {
            if (list != null && bar != null && bar.time != null && !bar.open.equals("一") && !bar.low.equals("一") && !bar.high.equals("一") && !bar.close.equals("一"))
            {
                if (list.size() > 0)
                {
                    KlineBar lastBar = list.get(list.size() - 1);
                    // Both times are read as yyyyMMdd numbers, so the period tests below use
                    // integer arithmetic on them; only the week test uses a calendar.
                    long t0 = ChartMath.parseLong(bar.time);
                    long t1 = ChartMath.parseLong(lastBar.time);
                    // The key is compared exactly as "dayk " with its trailing space, the same
                    // query string fetchKline tests. Minute keys match none of these branches, so
                    // for them a non-empty list is left as it is.
                    if (key.equals("dayk "))
                    {
                        // 更新資料
                        boolean volumeChanged = false; // 當日交易量有無異動
                        boolean openInterestChanged = false; // 當日未平倉有無異動

                        // A side counts as changed only when both values are present, neither
                        // holds the "一" marker, and the new one is larger.
                        if (bar.volume != null && lastBar.volume != null && !bar.volume.equalsIgnoreCase("一") && !lastBar.volume.equalsIgnoreCase("一"))
                        {
                            if (ChartMath.parseDouble(bar.volume) > ChartMath.parseDouble(lastBar.volume))
                                volumeChanged = true;
                        }

                        if (bar.openInterest != null && lastBar.openInterest != null && !bar.openInterest.equalsIgnoreCase("一") && !lastBar.openInterest.equalsIgnoreCase("一"))
                        {
                            if (ChartMath.parseDouble(bar.openInterest) > ChartMath.parseDouble(lastBar.openInterest))
                                openInterestChanged = true;
                        }

                        // On the same day with more volume or open interest, the merged live bar
                        // replaces the last bar. Example: both bars at 20240314, with volume 1200
                        // against 1000, trigger a replace. On the same day with no increase the
                        // cached bar stays, and an earlier day is ignored.
                        if ((t0 == t1) && (volumeChanged || openInterestChanged))
                        {
                            list.set(list.size() - 1, mergeBars(bar, lastBar, false));
                        }
                        else if (t0 > t1)
                        {
                            list.add(bar);
                        }
                    }
                    else if (key.equals("weekk"))
                    {
                        // Equal or earlier times leave the list unchanged; only a later date can
                        // update or extend the week.
                        if (t0 > t1)
                        {
                            try
                            {
                                // Dividing by 10000 keeps the year, e.g. 20240314 / 10000 = 2024.
                                // A later year starts a new bar without consulting week numbers.
                                long year01 = t0 / 10000;
                                long year02 = t1 / 10000;
                                if (year01 > year02)
                                {
                                    list.add(bar);
                                }
                                else if (year01 == year02)
                                {
                                    int week01 = getWeekOfYear(t0);

                                    int week02 = getWeekOfYear(t1);
                                    // A late-December date counted as week 1 is later than any
                                    // earlier week of that year, unless both share that week.
                                    if (week01 == 1 && (t0 / 100) % 100 == 12)
                                        week01 = (week02 == 1 && (t1 / 100) % 100 == 12) ? week02 : week02 + 1;

                                    // The same week merges, with volume, amount and open interest
                                    // summed; a greater week number starts a new bar, and a
                                    // smaller one is ignored.
                                    if (week01 == week02) // 週K更新
                                        list.set(list.size() - 1, mergeBars(bar, lastBar, true));
                                    else if (week01 > week02)
                                        list.add(bar);
                                }
                            }
                            catch (ParseException e)
                            {
                                DebugLog.logException(e);
                            }
                        }
                    }
                    else if (key.equals("monthk"))
                    {
                        if (t0 > t1)
                        {
                            long year01 = t0 / 10000;
                            long year02 = t1 / 10000;

                            if (year01 > year02)
                            {
                                list.add(bar);
                            }
                            else if (year01 == year02)
                            {
                                // (t / 100) % 100 extracts the month: 20240315 gives 202403, then
                                // 3. If the last bar is at 20240301, the new bar merges into
                                // March; if the new bar is at 20240401, it becomes a new April
                                // bar.
                                long month01 = (t0 / 100) % 100;
                                long month02 = (t1 / 100) % 100;
                                if (month01 == month02)
                                    list.set(list.size() - 1, mergeBars(bar, lastBar, true));
                                else if (month01 > month02)
                                    list.add(bar);
                            }
                        }
                    }
                    else if (key.equals("yeark"))
                    {
                        if (t0 > t1)
                        {
                            // Within the same year the live bar merges into the last bar with
                            // summed volume; a later year opens a new bar.
                            long year01 = t0 / 10000;
                            long year02 = t1 / 10000;
                            if (year01 == year02)
                                list.set(list.size() - 1, mergeBars(bar, lastBar, true));
                            else if (year01 > year02)
                                list.add(bar);
                        }
                    }
                }
                else
                {
                    // The first bar of an empty list is added whatever the period key.
                    list.add(bar);
                }
            }
        }

        return list;
    }

    /**
     * 向後端取得除權息資訊
     *
     * @param request
     * @param adjustType
     * @param result
     * @param lastBar
     * @param query
     * @param callback
     */
    private void fetchAndAdjust(final ChartRequest request, final int adjustType, final KlineResult result, final KlineBar lastBar, final String query, final ChartCallback callback)
    {
        // With no live bar the bars are delivered as they are, without adjustment factors.
        if (lastBar == null) {
            callback.onResult(result);
            return;
        }

        final String symbol = request.symbol;
        final String session = request.session;
        // The callback fires only from one of the two XrStockLoader handlers below.
        new XrStockLoader().requestXrStock(symbol, new ChartCallback2()
        {
            @Override
            public void onSuccess(BaseResponse response)
            {
                AdjustResult adjustResult = (AdjustResult) response;
                KlineBar temp = lastBar;
                // adjustType 1 adjusts the live bar's prices with the fetched factors; other types
                // leave the live bar as quoted.
                if (adjustType == 1)
                {
                    temp = PriceAdjuster2.applyAdjust(lastBar, adjustResult.rights, request);
                }

                // For symbols containing "hk" with session "1400", the live bar's volume is set to
                // "0" before it is merged.
                if (symbol != null && symbol.contains("hk")
                        && session != null && !session.equals("")
                        && session.equals("1400") && temp != null)
                {
                    temp.volume = "0";
                }
                // Caching non-null factors means later day, week, month and year replies for this
                // symbol take the direct path in fetchKline's handler instead of coming here
                // again.
                result.rights = adjustResult.rights;
                if (result.rights != null)
                    AuctionListCache.getInstance().putList(symbol, result.rights);

                // The live bar is folded into the bars only once the factors are known, and then
                // the whole result is delivered.
                result.bars = appendBar(result.bars, query, request, temp);
                callback.onResult(result);
            }

            @Override
            public void onFailure(ErrorInfo errorInfo)
            {
                deliverResponse(callback, errorInfo);
            }
        });
    }

    /**
     * Locking on the request.symbol String object keeps this cache read from interleaving with the
     * reply handler's read-modify-write on the same object.
     */
    private void fetchKline(final ChartRequest request, final String query, final int adjustType, final ChartCallback callback)
    {
        // 同步商品代碼
        synchronized (request.symbol)
        {
            // 本機暫存
            CopyOnWriteArrayList<KlineBar> tempList = ChartRouter.getInstance().getAllPeriodChartBars(query, request.symbol + "_" + adjustType);
            // The cache key joins the period query with symbol and adjust type. Example: query
            // "m5", symbol "x.sh" and adjustType 0 read "x.sh_0" under "m5", so each adjust type
            // keeps its own bars.
            if (tempList == null)
                tempList = new CopyOnWriteArrayList<KlineBar>();

            // 目前暫存裡最後一筆K
            String timeKey = null;
            // The last cached bar's time plus its suffix becomes timeKey, e.g. "20240314" and
            // "1030" give "202403141030". It is sent as the Param field only when the cache holds
            // a bar.
            if (tempList != null && tempList.size() > 0)
            {
                KlineBar lastBar = tempList.get(tempList.size() - 1);
                if (lastBar != null)
                {
                    timeKey = lastBar.time;
                    if (lastBar.timeSuffix != null)
                        timeKey = timeKey + lastBar.timeSuffix;
                }
            }

            final String symbol = request.symbol;
            final String session = request.session;

            // 封包處理
            ErrorReplyHandler replyHandler = new ErrorReplyHandler()
            {
                @Override
                public void onResult(ErrorInfo errInfo)
                {
                    deliverResponse(callback, errInfo);
                }

                @Override
                public void onPacket(Packet pk)
                {
                    // The cache is read again rather than reusing the list from setup, so the
                    // merge works on whatever the cache holds when the reply arrives.
                    synchronized (request.symbol)
                    {
                        // 本機暫存
                        CopyOnWriteArrayList<KlineBar> tempList = ChartRouter.getInstance().getAllPeriodChartBars(query, request.symbol + "_" + adjustType);
                        if (tempList == null)
                            tempList = new CopyOnWriteArrayList<KlineBar>();
                        // parseByPeriod decodes the packet's market payload for this period; a
                        // null bars list is handled below.
                        KlineResult result = EncodedQuoteParser.parseByPeriod(query, pk.market, request.market, request.session);

                        // 比對歷史資料，找出要update的資料
                        if (tempList != null && tempList.size() > 0)
                        {
                            // A reply without bars falls back to the cached bars unchanged.
                            if (result.bars == null)
                            {
                                result.bars = tempList;
                            }
                            else
                            {
                                KlineBar tempBar = null;
                                if (tempList.size() > 0)
                                    tempBar = tempList.get(tempList.size() - 1);

                                KlineBar lastBar = null;
                                // The reply's first bar time is compared with the cache's last bar
                                // time to decide how the two lists join.
                                if (result.bars.size() > 0)
                                    lastBar = result.bars.get(0);

                                String oldMin = "-1";
                                if (tempList.size() > 0 && tempBar != null)
                                    oldMin = tempBar.time;

                                String lastMin = "-1";
                                if (result.bars.size() > 0 && lastBar != null)
                                    lastMin = lastBar.time;

                                // For m5 to m120, a reply that starts earlier than the cached tail
                                // is dropped and the cache is kept. For m1, for yeark, and for a
                                // reply that starts later than the tail, the parsed bars alone are
                                // kept, and they then replace the cache.
                                if (query.equals("m5") || query.equals("m15") || query.equals("m30") || query.equals("m60") || query.equals("m120"))
                                {
                                    String oldSuffix = "-1";
                                    if (tempList.size() > 0 && tempBar != null)
                                        oldSuffix = tempBar.timeSuffix;

                                    String lastSuffix = "-1";
                                    if (result.bars.size() > 0 && lastBar != null)
                                        lastSuffix = lastBar.timeSuffix;

                                    if (ChartMath.parseLong(lastMin) < ChartMath.parseLong(oldMin))
                                    {
                                        result.bars = tempList;
                                    }
                                    else if (ChartMath.parseLong(lastMin) == ChartMath.parseLong(oldMin))
                                    {
                                        // When the times are equal, the suffix decides: a smaller
                                        // reply suffix keeps the cache. Otherwise the cached tail
                                        // bar is dropped and the reply bars are appended after the
                                        // rest.
                                        if (ChartMath.toInt(lastSuffix) < ChartMath.toInt(oldSuffix))
                                        {
                                            result.bars = tempList;
                                        }
                                        else
                                        {
                                            // Removing the tail first keeps one bar per time.
                                            // Example: a cache ending at 20240314/1030 and a reply
                                            // starting there end with a single 1030 bar, the one
                                            // from the reply.
                                            int index = tempList.size() - 1;
                                            try
                                            {
                                                tempList.remove(index);
                                            }
                                            catch (Exception e)
                                            {
                                                DebugLog.logException(e);
                                            }
                                            tempList.addAll(result.bars);
                                            result.bars = tempList;
                                        }
                                    }
                                }
                                else if (query.equals("dayk ") || query.equals("weekk") || query.equals("monthk"))
                                {
                                    // For day, week and month, a reply that does not start earlier
                                    // than the cached tail replaces that tail. Example: a cache
                                    // ending at 20240314 and a reply of 20240314, 20240315 end
                                    // with the cached bars before 20240314, then the reply's
                                    // 20240314 and 20240315.
                                    if (ChartMath.parseLong(lastMin) < ChartMath.parseLong(oldMin))
                                    {
                                        result.bars = tempList;
                                    }
                                    else
                                    {
                                        int index = tempList.size() - 1;
                                        try
                                        {
                                            tempList.remove(index);
                                        }
                                        catch (Exception e)
                                        {
                                            DebugLog.logException(e);
                                        }

                                        tempList.addAll(result.bars);
                                        result.bars = tempList;
                                    }
                                }
                            }
                        }

                        // 無資料時給空清單
                        if (result.bars == null)
                            result.bars = new CopyOnWriteArrayList<KlineBar>();

                        // 存至本機暫存
                        CopyOnWriteArrayList<KlineBar> temp = new CopyOnWriteArrayList<KlineBar>();
                        // The stored list is a fresh copy, so appending the live bar below changes
                        // result.bars and not the list just stored.
                        temp.addAll(result.bars);
                        ChartRouter.getInstance().putChartBars(query, request.symbol + "_" + adjustType, temp);

                        // 將盤中即時的資料做處理,暫定使用最後一筆
                        KlineBar findLastBar = new KlineBar();
                        try
                        {
                            // timeKey holds the date and the intraday suffix together:
                            // "202403141030" gives time "20240314" and suffix "1030". A null or
                            // shorter timeKey throws here and lands in the catch below.
                            findLastBar.time = request.timeKey.substring(0, 8);
                            findLastBar.open = request.open;
                            findLastBar.high = request.high;
                            findLastBar.low = request.low;
                            findLastBar.close = request.close;
                            findLastBar.preClose = request.preClose;
                            findLastBar.openInterest = request.openInterest;
                            findLastBar.settlement = request.settlement;

                            if (request.timeKey.length() >= 8)
                                findLastBar.timeSuffix = request.timeKey.substring(8);

                            // A missing or dash-like volume becomes "0", and so does a missing
                            // amount, so the numeric merges in mergeBars get a number.
                            if (request.volume == null || request.volume.equals("") || request.volume.equals("--") || request.volume.equals("-"))
                                findLastBar.volume = "0";
                            else
                                findLastBar.volume = request.volume;

                            findLastBar.amount = (request.amount == null || request.amount.equals("") ? "0" : request.amount);
                            // When any live price holds the "一" marker, the last parsed bar takes
                            // the live bar's place. Its time equals the list's tail, so appendBar
                            // leaves the list as it is.
                            if ((findLastBar.open.equals("一") || findLastBar.low.equals("一") || findLastBar.high.equals("一")
                                    || findLastBar.close.equals("一")) && result.bars != null && result.bars.size() > 0)
                                findLastBar = result.bars.get(result.bars.size() - 1);
                        }
                        catch (Exception e)
                        {
                            // With no bars the live bar is null. appendBar then ignores it, and
                            // fetchAndAdjust delivers the bars without adjustment factors.
                            if (result.bars.size() > 0)
                                findLastBar = result.bars.get(result.bars.size() - 1);
                            else
                                findLastBar = null;
                        }

                        // Day, week, month and year results need adjustment factors. With cached
                        // factors the result is finished and delivered right here; with none,
                        // fetchAndAdjust fetches them, then appends the live bar and delivers.
                        if (query.equals("dayk ") || query.equals("weekk") || query.equals("monthk") || query.equals("yeark"))
                        {
                            result.rights = AuctionListCache.getInstance().getList(symbol);
                            if (result.rights == null)
                            {
                                fetchAndAdjust(request, adjustType, result, findLastBar, query, callback);
                            }
                            else
                            {
                                // The same adjustment and the same hk session "1400" volume rule
                                // as in fetchAndAdjust are applied to the live bar before it is
                                // folded in.
                                if (adjustType == 1)
                                {
                                    findLastBar = PriceAdjuster2.applyAdjust(findLastBar, result.rights, request);
                                }

                                if (symbol != null && symbol.contains("hk") && session != null && !session.equals("") && session.equals("1400") && findLastBar != null)
                                {
                                    findLastBar.volume = "0";
                                }

                                // 將盤中即時的資料formate塞入bar list中
                                result.bars = appendBar(result.bars, query, request, findLastBar);

                                callback.onResult(result);
                            }
                        }
                        else
                        {
                            // 將盤中即時的資料formate塞入bar list中
                            result.bars = appendBar(result.bars, query, request, findLastBar);

                            // For symbols containing "hk" with session "1400", every bar's volume
                            // in the minute result is set to "0", not only the live bar's.
                            if (symbol != null && symbol.contains("hk") && session != null && !session.equals("") && session.equals("1400") && result != null && result.bars != null && result.bars.size() > 0)
                            {
                                for (int i = 0; i < result.bars.size(); i++)
                                {
                                    result.bars.get(i).volume = "0";
                                }
                            }

                            callback.onResult(result);
                        }
                    }
                }
            };

            // The endpoint name depends on period and adjust type: adjustType 0 gives the "fk"
            // names, 1 the "bk" names, and any other value the plain names. Example: "weekk" with
            // adjustType 1 requests "/weekbk". The query "dayk " maps to names without the space.
            String apiKey = null;
            if (adjustType == 0)
            {
                if (query.equals("dayk "))
                    apiKey = "dayfk";
                else if (query.equals("weekk"))
                    apiKey = "weekfk";
                else if (query.equals("monthk"))
                    apiKey = "monthfk";
                else if (query.equals("yeark"))
                    apiKey = "yearfk";
            }
            else if (adjustType == 1)
            {
                if (query.equals("dayk "))
                    apiKey = "daybk";
                else if (query.equals("weekk"))
                    apiKey = "weekbk";
                else if (query.equals("monthk"))
                    apiKey = "monthbk";
                else if (query.equals("yeark"))
                    apiKey = "yearbk";
            }
            else
            {
                if (query.equals("dayk "))
                    apiKey = "dayk";
                else if (query.equals("weekk"))
                    apiKey = "weekk";
                else if (query.equals("monthk"))
                    apiKey = "monthk";
                else if (query.equals("yeark"))
                    apiKey = "yeark";
            }

            // Minute periods ignore adjustType and use their own name as the endpoint.
            if (query.equals("m1"))
                apiKey = "m1";
            else if (query.equals("m5"))
                apiKey = "m5";
            else if (query.equals("m15"))
                apiKey = "m15";
            else if (query.equals("m30"))
                apiKey = "m30";
            else if (query.equals("m60"))
                apiKey = "m60";
            else if (query.equals("m120"))
                apiKey = "m120";

            // 權限
            String permission = "";
            String market = "";
            try
            {
                // A symbol with no market code from AppInfo ends the call with error -8 before
                // anything is sent.
                permission = AppInfo.getInstance().toMarketCode(request.symbol);
                if (permission == null)
                {
                    if (callback != null)
                        deliverError(callback, -8, "抱歉,您无该股票类型权限");
                    return;
                }
                // Symbols ending in "sh" or "sz" go to the "pb" market; others use the legacy code
                // of their market code. Any exception here ends the call with error -4.
                market = (symbol.endsWith("sh") || symbol.endsWith("sz")) ? "pb" : AppInfo.getInstance().toLegacyCode(permission);
            }
            catch (Exception e)
            {
                DebugLog.logException(e);
                deliverError(callback, -4, "参数有误");
                return;
            }

            String[][] data = null;
            // Param is included only when the cache holds a bar. The request is then passed to
            // sendWithVersion with "/" plus the endpoint name and version "v3".
            if (timeKey == null)
                data = new String[][]{{"Token", DeviceInfo.locationHeader}, {"Symbol", symbol}, {"permis", permission}};
            else
                data = new String[][]{{"Token", DeviceInfo.locationHeader}, {"Symbol", symbol}, {"Param", timeKey}, {"permis", permission}};

            // 呼叫
            sendWithVersion(market, "/" + apiKey, data, replyHandler, "v3");
        }
    }

    /**
     * 向後端取得K線資料
     *
     * @param request    商品
     * @param query      查詢參數,分鐘、日、週、月、年
     * @param adjustType 復權類型(0=前復權, 1=後復權, 其他=不復權)
     * @param timeParam  時間參數
     * @param callback
     */
    public void requestKline(ChartRequest request, String query, int adjustType, String timeParam, ChartCallback callback)
    {
        // Rejects a null request or callback, an empty query, and a symbol that is empty or
        // contains no ".". Error -4 is delivered only when there is a callback to receive it.
        if (request == null || TextUtils.isEmpty(request.symbol) || TextUtils.isEmpty(query) || !request.symbol.contains(".") || callback == null)
        {
            if (callback != null)
                deliverError(callback, -4, "参数有误");
            return;
        }

        // A non-empty timeParam always ends with "#", e.g. "20240314" becomes "20240314#". Only
        // the cff and separate-market routes use it.
        if (!TextUtils.isEmpty(timeParam) && !timeParam.contains("#"))
            timeParam = timeParam + "#";

        // The order of the tests matters: "cff" symbols are checked before the separate-market
        // test, and "bj" or "hk" symbols reach KlineLoader only when neither matched. Everything
        // else is served by fetchKline here.
        if (request.symbol.endsWith("cff"))
        {
            new KLineCffRequest().sendCff(request, timeParam, query, callback);
        }
        else if (MarketTypeChecker.isSeparateMarket(request.symbol))
        {
            new KlineRequest().queryKline(request.symbol, timeParam, query, adjustType, callback);
        }
        else if (request.symbol.endsWith("bj") || request.symbol.endsWith("hk"))
        {
            new KlineLoader().loadKline(request, query, adjustType, callback);
        }
        else
        {
            fetchKline(request, query, adjustType, callback);
        }
    }
}
