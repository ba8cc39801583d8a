/*
 * Builds candlestick (K-line) bar lists for one symbol and period by merging locally cached bars
 * with a server reply, then folding in the live quote carried by the ChartRequest. loadKline
 * validates the input and sends some symbols to other request classes. For the rest it takes the
 * last cached bar's date and time as the sync point, sends one request for the period, and does
 * all merging in the reply handler. The merged server bars go back into ChartRouter, and mergeBars
 * then adds or updates the bar for the live quote. Daily bars may then be price-adjusted with
 * rights data from AuctionListCache or XrStockLoader before the callback receives them.
 */
package com.drateto.request;

import android.text.TextUtils;

import com.drateto.core.response.ChartCallback;
import com.drateto.core.response.ChartCallback2;
import com.drateto.core.response.AdjustResult;
import com.drateto.core.response.BaseResponse;
import com.drateto.core.response.KlineResult;
import com.drateto.core.util.ChartMath;
import com.drateto.core.util.MarketTypeChecker;
import com.drateto.a.quote.error.ErrorInfo;
import com.drateto.a.storage.ChartRouter;
import com.drateto.core.AuctionListCache;
import com.drateto.core.ChartRequest;
import com.drateto.core.DeviceInfo;
import com.drateto.core.KlineBar;
import com.drateto.log.DebugLog;
import com.drateto.market.AppInfo;
import com.drateto.quote2.EncodedQuoteParser;
import com.drateto.quote2.PriceAdjuster;
import com.drateto.tcp.ErrorReplyHandler;
import com.drateto.tcp.Packet;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class KlineLoader extends BaseRequest {

    /**
     * Date plus time of the last cached bar, or null when the cache is empty. It is reset and
     * recomputed on every loadKline call and only decides whether the request below carries a
     * Param header.
     */
    private String syncParam;

    /**
     * Parses a yyyyMMdd number such as 20240315 and returns its week number from a Calendar built
     * with Locale.CHINA. mergeBars compares this value only for two dates in the same year. The
     * format parse throws ParseException on a value it cannot read.
     */
    private int weekOfYear(long date) throws ParseException {
        Date parsed=new SimpleDateFormat("yyyyMMdd").parse(Long.toString(date));
        Calendar c = Calendar.getInstance(Locale.CHINA);
        c.setTime(parsed);
        return  c.get (Calendar.WEEK_OF_YEAR);
    }



    /**
     * Folds the previous bar obar into the live bar nbar and returns nbar. The open and
     * openInterest come from obar, the close stays nbar's, and high and low take the wider of the
     * two. For example, highs of 10.5 (old) and 10.2 (new) give 10.5. With isSum, volume and
     * amount are added, so a week or month bar keeps accumulating; the daily case passes false
     * because the live quote already carries the full day's volume.
     */
    private KlineBar mergeBar(KlineBar nbar,KlineBar obar,boolean isSum) {
        nbar.open = obar.open;
        if(ChartMath.parseDouble(obar.high)>ChartMath.parseDouble(nbar.high))
            nbar.high = obar.high;
        if(ChartMath.parseDouble(obar.low)<ChartMath.parseDouble(nbar.low))
            nbar.low = obar.low;
        nbar.openInterest = obar.openInterest;
        if(isSum) {
            nbar.volume = (ChartMath.parseDouble(obar.volume) + ChartMath.parseDouble(nbar.volume)) + "";
            nbar.amount = (ChartMath.parseLong(obar.amount) + ChartMath.parseLong(nbar.amount)) + "";
        }
        return nbar;
    }



    /**
     * Applies the live quote in request to the end of bars in place and returns the same list. A
     * quote for a new day, week or month is appended, and a quote for the same period replaces the
     * last bar. Any guard failure, placeholder price or date older than the last bar leaves bars
     * unchanged, and periods other than the three long ones are never touched while bars is
     * non-empty.
     */
    private CopyOnWriteArrayList<KlineBar> mergeBars(CopyOnWriteArrayList<KlineBar> bars,String period,ChartRequest request) {
        // The quote must carry a symbol and a dateTime of at least 8 characters, because the first
        // 8 are read as the yyyyMMdd date.
        if(request==null || request.symbol==null || request.symbol.length()==0 || request.dateTime==null || (request.dateTime.length()<8) || bars==null) {
            return bars;
        }
        KlineBar nbar = new KlineBar();
        nbar.date = request.dateTime.substring(0,8);
        // The time is whatever follows the date, so a dateTime of exactly 8 characters gives an
        // empty time.
        if(request.dateTime.length()>=8) {
            nbar.time = request.dateTime.substring(8);
        }
        nbar.open = request.open;
        nbar.high = request.high;
        nbar.low = request.low;
        nbar.close = request.close;
        nbar.openInterest = request.openInterest;
        // Missing or dash volumes count as "0", so the numeric comparisons and sums below parse a
        // number rather than a dash.
        nbar.volume = request.volume!=null && !request.volume.equals("") && !request.volume.equals("--") && !request.volume.equals("-")?request.volume:"0";
        nbar.amount = request.amount!=null && !request.amount.equals("")?request.amount:"0";
        // A price equal to "一" leaves the list untouched instead of producing a bar. A null price
        // here throws, because equals is called on the field.
        if(nbar.open.equals("一") || nbar.low.equals("一") || nbar.high.equals("一") || nbar.close.equals("一")) {
            return bars;
        }

        // With no cached or returned bars, the quote alone becomes the first bar whatever the
        // period.
        if(bars.size()>0) {
            KlineBar obar = bars.get(bars.size()-1);
            // The last bar's volume is normalised the same way, because it is compared with the
            // new volume and may be summed with it.
            obar.volume = obar.volume!=null && !obar.volume.equals("") && !obar.volume.equals("--") && !obar.volume.equals("-")?obar.volume:"0";
            long ndate = ChartMath.parseLong(nbar.date);
            long odate = ChartMath.parseLong(obar.date);
            int nw = 0;
            int ow = 0;
            // The daily period string is matched with its trailing space, exactly as it is sent
            // and compared elsewhere in this class.
            if(period.equals("dayk ")) {
                // The last bar is replaced on the same day only when the new volume is larger, so
                // a stale quote with less volume cannot overwrite fresher data. A later date
                // appends a bar, and an earlier date is ignored.
                if(ndate==odate && ChartMath.parseDouble(nbar.volume)>ChartMath.parseDouble(obar.volume)) {
                    bars.set(bars.size()-1,mergeBar(nbar,obar,false));
                } else if(ndate>odate) {
                    bars.add(nbar);
                }
            }else if(period.equals("weekk")) {
                if(ndate>odate) {
                    try {
                        // Dividing by 10000 keeps only the year, so 20240102 against 20231229
                        // compares 2024 with 2023 and appends a new bar without checking week
                        // numbers.
                        if((ndate/10000)>(odate/10000)) {
                            bars.add(nbar);
                        } else if((ndate/10000)==(odate/10000)) {
                            // Within one year, an equal week number merges into the last bar with
                            // summed volume, and a different week number starts a new bar.
                            nw = weekOfYear(ndate);
                            ow = weekOfYear(odate);
                            if(nw==ow) {
                                bars.set(bars.size()-1,mergeBar(nbar,obar,true));
                            }else {
                                bars.add(nbar);
                            }
                        }
                    } catch (ParseException e) {
                        // When a date cannot be parsed, the error is logged and the list is left
                        // as it was.
                        DebugLog.logException(e);
                    }
                }
            }else if(period.equals("monthk")) {
                if(ndate>odate) {
                    if((ndate/10000)>(odate/10000)) {
                        bars.add(nbar);
                    } else if((ndate/10000)==(odate/10000)) {
                        // (date/100)%100 extracts the month, so 20240315 becomes 202403 and then
                        // 3. An equal month merges with summed volume, and a later month appends.
                        nw = (int)((ndate/100)%100);
                        ow = (int)((odate/100)%100);
                        if(nw==ow){
                            bars.set(bars.size()-1,mergeBar(nbar,obar,true));
                        }else if(nw>ow) {
                            bars.add(nbar);
                        }
                    }
                }
            }


        }else {
            bars.add(nbar);
        }


        return bars;
    }

    /***
     * 装载K线数据
     * @param period 周期
     * @param adjustMode 复权方式 0 或 1，其他参数：不复权
     */
    @Deprecated
    public void loadKline(ChartRequest request,String period,int adjustMode,final ChartCallback cb) {
        // A missing request, symbol or period ends the call with error -4. A null callback means
        // no report is made.
        if(request==null || TextUtils.isEmpty(request.symbol) || TextUtils.isEmpty(period)) {
            if (cb != null) {
                deliverError(cb, -4, "参数有误");
            }
            return;
        }

        //特殊品种走单独请求
        if(request.symbol.endsWith("cff")) {
            // Symbols ending in "cff" are fully handled by KLineCffRequest, and nothing below runs
            // for them.
            new KLineCffRequest().sendCff(request,period,cb);
            return;
        }else if(MarketTypeChecker.isSeparateMarket(request.symbol)) {
            // Separate markets go to KlineRequest with a null second argument and the same
            // adjustment mode. The else branch keeps the rest of the method from running for them.
            new KlineRequest().queryKline(request.symbol, null, period, adjustMode, cb);
        }else {
            final String symbol = request.symbol;
            final String rangeFrom = request.rangeFrom;
            final String rangeTo = request.rangeTo;

        String market;
        String type;
        try {
            // A symbol with no market code is rejected with -8 and nothing is sent.
            market = AppInfo.getInstance().toMarketCode(symbol);
            if(market==null) {
                if (cb != null) {
                    deliverError(cb, -8, "抱歉,您无该股票类型权限");
                }
                return;
            }
            // The service type sent with the request is "pb" for symbols ending in "sh" or "sz",
            // and otherwise the legacy code of the market.
            if(!symbol.endsWith("sh") && !symbol.endsWith("sz")) {
                type = AppInfo.getInstance().toLegacyCode(market);
            }else {
                type = "pb";
            }

        } catch (Exception e) {
            // Any failure while resolving the market or type is logged and reported as -4.
            DebugLog.logException(e);
            deliverError(cb, -4, "参数有误");
            return;
        }

        String cacheKey = symbol;
        // When the market equals "HKD1" and the period is minute-based, the market is appended to
        // the cache key. Those bars are then cached apart from other bars of the same symbol and
        // period.
        if("hkd1".toUpperCase().equals(market) && (period.equals("m1") || period.equals("m5") || period.equals("m15") || period.equals("m30") || period.equals("m60") || period.equals("m120"))) {
            cacheKey = symbol+"_"+market;
        }
        CopyOnWriteArrayList<KlineBar> barsOri = ChartRouter.getInstance().getAllPeriodChartBars(period, cacheKey);
        if (barsOri == null) {
            barsOri = new CopyOnWriteArrayList<KlineBar>();
        }
        // The sync point is the last cached bar's date joined with its time, for example
        // "20240510" plus "1030". The server is then asked only for data from that point on.
        syncParam = null;
        if(barsOri!=null && barsOri.size()>0) {
            KlineBar bar = barsOri.get(barsOri.size()-1);
            if(bar!=null) {
                syncParam = bar.date;
                if(bar.time!=null)
                    syncParam = syncParam+bar.time;
            }
        }
        final String cacheKey2 = cacheKey;
        ErrorReplyHandler handler = new ErrorReplyHandler() {
            @Override
            public void onPacket(Packet packet) {

                // The cache is read again when the reply arrives, not captured when the request is
                // sent, so the merge uses whatever it holds at that moment.
                CopyOnWriteArrayList<KlineBar> bars = ChartRouter.getInstance().getAllPeriodChartBars(period, cacheKey2);
                if(bars==null) {
                    bars = new CopyOnWriteArrayList<KlineBar>();
                }
                // The reply is decoded for the period using the request's range values. Merging
                // below depends on the parsed list being in date order.
                KlineResult result = EncodedQuoteParser.parseByPeriod(period,packet.market,request.rangeFrom, request.rangeTo);
                //合并缓存与返回的K线数据
                if(bars!=null && bars.size()>0) {
                    if(result.bars==null) {
                        result.bars = bars;
                    }else {
                        // bar is the last cached bar, and bar1 is the first returned bar. In the
                        // checks below, ndate holds the cached date and odate holds the returned
                        // date.
                        KlineBar bar = null;
                        KlineBar bar1 = null;
                        if(bars.size()>0) {
                            bar = bars.get(bars.size()-1);
                        }
                        if(result.bars.size()>0) {
                            bar1 = result.bars.get(0);
                        }
                        String ndate = "-1";
                        String odate = "-1";
                        if(bars.size()>0 && bar!=null) {
                            ndate = bar.date;
                        }
                        if(result.bars.size()>0 && bar1!=null) {
                            odate = bar1.date;
                        }
                        // "m1" is not in this list, so for it the parsed reply replaces the cached
                        // bars whenever the reply has a bar list.
                        if(period.equals("m5") || period.equals("m15") || period.equals("m30") || period.equals("m60") || period.equals("m120")){
                            String ntime = "-1";
                            String otime = "-1";
                            if(bars.size()>0 && bar!=null) {
                                ntime = bar.time;
                            }
                            if(result.bars.size()>0 && bar1!=null) {
                                otime = bar1.time;
                            }
                            // A reply starting before the last cached date is discarded and the
                            // cache is kept. A reply starting on a later date falls through both
                            // branches and replaces the cache.
                            if(ChartMath.parseLong(odate)<ChartMath.parseLong(ndate)) {
                                result.bars = bars;
                            }else if(ChartMath.parseLong(odate)==ChartMath.parseLong(ndate)) {
                                // On the same date, times decide. For example, cached 1030 against
                                // returned 1030 is not smaller, so the cached 1030 bar is dropped
                                // and the returned bars are appended, which refreshes that bar.
                                if(ChartMath.toInt(otime)<ChartMath.toInt(ntime)) {
                                    result.bars = bars;
                                }else {
                                    // The last cached bar is removed because the first returned
                                    // bar covers the same slot or a later one.
                                    try {
                                        bars.remove(bars.size()-1);
                                    }catch (Exception e) {
                                        DebugLog.logException(e);
                                    }
                                    bars.addAll(result.bars);
                                    result.bars = bars;
                                }
                            }

                        }else if(period.equals("dayk ") || period.equals("weekk") || period.equals("monthk")){
                            // For daily, weekly and monthly bars, only the dates are compared. A
                            // reply starting on or after the last cached date drops that bar and
                            // appends the reply.
                            if(ChartMath.parseLong(odate)<ChartMath.parseLong(ndate)) {
                                result.bars = bars;
                            }else {
                                try {
                                    bars.remove(bars.size()-1);
                                }catch (Exception e) {
                                    DebugLog.logException(e);
                                }
                                bars.addAll(result.bars);
                                result.bars = bars;
                            }
                        }

                    }
                }
                // A copy of the merged server bars is cached before the live quote is applied, so
                // the cache holds only bars that came from the server.
                CopyOnWriteArrayList<KlineBar> mBars = new CopyOnWriteArrayList<KlineBar>();
                mBars.addAll(result.bars);
                //缓存数据
                ChartRouter.getInstance().putChartBars(period, cacheKey2, mBars);


                result.bars = mergeBars(result.bars,period,request);
                // Only daily bars go through rights adjustment. Every other period is delivered
                // once the live quote is merged.
                if (period.equals("dayk ")) {
                    // Symbols ending in "bj" are delivered without adjustment and without looking
                    // up rights data.
                    if(symbol.endsWith("bj")) { // 北交不请求复权
                        if (symbol != null && symbol.contains("hk") && rangeTo != null && !rangeTo.equals("") && rangeTo.equals("1400") && result != null && result.bars != null && result.bars.size() > 0) {
                            // 港股在 1400 时成交量置 0
                            for (int i = 0; i < result.bars.size(); i++) {
                                result.bars.get(i).volume = "0";
                            }
                        }
                        deliverResult(cb, result);
                        return;
                    }

                    result.rights = AuctionListCache.getInstance().getList(symbol);
                    if (result.rights == null) { // 如果 缓存 没有 配股 数据，则 请求
                        // A fresh result carries the bars into the asynchronous callback, because
                        // the outer result cannot be reassigned from inside it.
                        final KlineResult adjusted = new KlineResult();
                        adjusted.bars = result.bars;
                        XrStockLoader requester = new XrStockLoader();
                        // XrStockLoader is asked for the rights data, and the callback below
                        // delivers the result; the return after this call keeps the handler from
                        // delivering twice.
                        requester.requestXrStock(symbol, new ChartCallback2() {
                            @Override
                            public void onSuccess(BaseResponse baseResponse) {
                                AdjustResult adResult = (AdjustResult) baseResponse;
                                if (adResult.rights != null && adResult.rights.size() > 0) {



                                    // Mode 0 applies backward adjustment and mode 1 applies
                                    // forward adjustment. Any other mode, or an empty rights list,
                                    // leaves the prices as they are.
                                    if (adjustMode == 0) {
                                        adjusted.bars = PriceAdjuster.adjustBackward(adjusted.bars, adResult.rights, rangeFrom, rangeTo);
                                    } else if (adjustMode == 1) {
                                        adjusted.bars = PriceAdjuster.adjustForward(adjusted.bars, adResult.rights, rangeFrom, rangeTo);
                                    }
                                }
                                // The rights are stored in AuctionListCache, so the next daily
                                // load for this symbol skips the extra request. An empty list is
                                // cached too, and later loads treat it as a hit.
                                adjusted.rights = adResult.rights;

                                if(adjusted.rights != null){
                                    AuctionListCache.getInstance().putList(symbol,adjusted.rights);
                                }
                                // When the range end is "1400" and the symbol contains "hk", every
                                // bar's volume is set to "0" before delivery, the same rule that
                                // the cached-rights and non-daily paths apply.
                                if (symbol != null && symbol.contains("hk") && rangeTo != null && !rangeTo.equals("") && rangeTo.equals("1400") && result != null && adjusted.bars != null && adjusted.bars.size() > 0) {
                                    // 港股在 1400 时成交量置 0
                                    for (int i = 0; i < adjusted.bars.size(); i++) {
                                        adjusted.bars.get(i).volume = "0";
                                    }
                                }
                                deliverResult(cb, adjusted);
                            }

                            @Override
                            public void onFailure(ErrorInfo errorInfo) {
                                // A failed rights request delivers only the error, and the bars
                                // that were already merged are dropped.
                                deliverResponse(cb, errorInfo);

                            }
                        });
                        return;
                    } else { // 如果 缓存 有 配股 数据，则 适应 当前 配股 数据
                        // Cached rights are used as they are, and an empty cached list means no
                        // adjustment is made.
                        if (result.rights.size() > 0) {
                            if (adjustMode == 0) {
                                result.bars = PriceAdjuster.adjustBackward(result.bars, result.rights, rangeFrom, rangeTo);
                            } else if (adjustMode == 1) {
                                result.bars = PriceAdjuster.adjustForward(result.bars, result.rights, rangeFrom, rangeTo);
                            }
                        }
                        if (symbol != null && symbol.contains("hk") && rangeTo != null && !rangeTo.equals("") && rangeTo.equals("1400") && result != null && result.bars != null && result.bars.size() > 0) {
                            // 港股在 1400 时成交量置 0
                            for (int i = 0; i < result.bars.size(); i++) {
                                result.bars.get(i).volume = "0";
                            }
                        }
                        deliverResult(cb, result);
                        return;
                    }
                } else {
                    if (symbol != null && symbol.contains("hk") && rangeTo != null && !rangeTo.equals("") && rangeTo.equals("1400") && result != null && result.bars != null && result.bars.size() > 0) {
                        // 港股在 1400 时成交量置 0
                        for (int i = 0; i < result.bars.size(); i++) {
                            result.bars.get(i).volume = "0";
                        }
                    }
                    deliverResult(cb, result);
                }


            }

            @Override
            public void onResult(ErrorInfo errorInfo) {
                // Errors reported by the transport are passed to the callback without touching the
                // cache.
                deliverResponse(cb, errorInfo);
            }
        };
        // Each period is sent to its own path with the same headers. Param is added only when a
        // sync point exists, so an empty cache asks for the full history.
        if(period.equals("dayk ")) {
            if(syncParam==null){
                sendWithVersion(type, "/dayk", new String[][]{
                        {"Token", DeviceInfo.locationHeader},
                        {"Symbol", symbol},
                        {"permis", market},
                }, handler, defaultVersion);
            }else{
                sendWithVersion(type, "/dayk", new String[][]{
                        {"Token", DeviceInfo.locationHeader},
                        {"Symbol", symbol},
                        {"Param", syncParam},
                        {"permis", market},
                }, handler, defaultVersion);
            }
        } else if(period.equals("weekk")){
            if(syncParam==null){
                sendWithVersion(type, "/weekk", new String[][]{
                        {"Token", DeviceInfo.locationHeader},
                        {"Symbol", symbol},
                        {"permis", market},
                }, handler, defaultVersion);
            }else{
                sendWithVersion(type, "/weekk", new String[][]{
                        {"Token", DeviceInfo.locationHeader},
                        {"Symbol", symbol},
                        {"Param", syncParam},
                        {"permis", market},
                }, handler, defaultVersion);
            }
        } else if(period.equals("monthk")){
            if(syncParam==null){
                sendWithVersion(type, "/monthk", new String[][]{
                        {"Token", DeviceInfo.locationHeader},
                        {"Symbol", symbol},
                        {"permis", market},
                }, handler, defaultVersion);
            }else{
                sendWithVersion(type, "/monthk", new String[][]{
                        {"Token", DeviceInfo.locationHeader},
                        {"Symbol", symbol},
                        {"Param", syncParam},
                        {"permis", market},
                }, handler, defaultVersion);
            }
        } else if(period.equals("m1")){
            // The one-minute request uses version "v3", while every other period uses
            // defaultVersion. A period not matched here sends nothing, and the callback is never
            // called.
            if(syncParam==null){
                sendWithVersion(type, "/m1", new String[][]{
                        {"Token", DeviceInfo.locationHeader},
                        {"Symbol", symbol},
                        {"permis", market},
                }, handler, "v3");
            }else{
                sendWithVersion(type, "/m1", new String[][]{
                        {"Token", DeviceInfo.locationHeader},
                        {"Symbol", symbol},
                        {"Param", syncParam},
                        {"permis", market},
                }, handler, "v3");
            }
        }else if(period.equals("m5")){
            if(syncParam==null){
                sendWithVersion(type, "/m5", new String[][]{
                        {"Token", DeviceInfo.locationHeader},
                        {"Symbol", symbol},
                        {"permis", market},
                }, handler, defaultVersion);
            }else{
                sendWithVersion(type, "/m5", new String[][]{
                        {"Token", DeviceInfo.locationHeader},
                        {"Symbol", symbol},
                        {"Param", syncParam},
                        {"permis", market},
                }, handler, defaultVersion);
            }
        }else if(period.equals("m15")){
            if(syncParam==null){
                sendWithVersion(type, "/m15", new String[][]{
                        {"Token", DeviceInfo.locationHeader},
                        {"Symbol", symbol},
                        {"permis", market},
                }, handler, defaultVersion);
            }else{
                sendWithVersion(type, "/m15", new String[][]{
                        {"Token", DeviceInfo.locationHeader},
                        {"Symbol", symbol},
                        {"Param", syncParam},
                        {"permis", market},
                }, handler, defaultVersion);
            }
        }else if(period.equals("m30")){
            if(syncParam==null){
                sendWithVersion(type, "/m30", new String[][]{
                        {"Token", DeviceInfo.locationHeader},
                        {"Symbol", symbol},
                        {"permis", market},
                }, handler, defaultVersion);
            }else{
                sendWithVersion(type, "/m30", new String[][]{
                        {"Token", DeviceInfo.locationHeader},
                        {"Symbol", symbol},
                        {"Param", syncParam},
                        {"permis", market},
                }, handler, defaultVersion);
            }
        }else if(period.equals("m60")){
            if(syncParam==null){
                sendWithVersion(type, "/m60", new String[][]{
                        {"Token", DeviceInfo.locationHeader},
                        {"Symbol", symbol},
                        {"permis", market},
                }, handler, defaultVersion);
            }else{
                sendWithVersion(type, "/m60", new String[][]{
                        {"Token", DeviceInfo.locationHeader},
                        {"Symbol", symbol},
                        {"Param", syncParam},
                        {"permis", market},
                }, handler, defaultVersion);
            }
        }else if(period.equals("m120")){
            if(syncParam==null){
                sendWithVersion(type, "/m120", new String[][]{
                        {"Token", DeviceInfo.locationHeader},
                        {"Symbol", symbol},
                        {"permis", market},
                }, handler, defaultVersion);
            }else{
                sendWithVersion(type, "/m120", new String[][]{
                        {"Token", DeviceInfo.locationHeader},
                        {"Symbol", symbol},
                        {"Param", syncParam},
                        {"permis", market},
                }, handler, defaultVersion);
            }
        }
        }


    }


}
