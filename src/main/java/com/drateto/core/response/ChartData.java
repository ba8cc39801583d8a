package com.drateto.core.response;

import com.drateto.core.KlineBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Intraday or five-day line of one code: its minute bars, the trading dates, and the price range
 * the chart is drawn in.
 */
public class ChartData extends BaseResponse {
    public CopyOnWriteArrayList<KlineBar> bars;
    public CopyOnWriteArrayList<KlineBar> quoteList;
    public ArrayList<String> dateList;
    public Map<String, String> dateRefMap;
    public Map<String, String> dateMetaMap;
    public Map<String, String> referencePriceMap;
    public Map<String, String> iopvPreMap;
    public String latestTime;
    public String dataTime;
    public String callbackId;
    public float maxPrice;
    public float minPrice;
    public float basePrice;
    public float priceRange;
    public float maxVolume;
    public int minuteCount;
    public int barCount;
    public float upperBound;
    public float lowerBound;
    public float currentPrice;
    public String time;
    /** Trading periods of each date of dateList. */
    public Map<String, List<com.drateto.core.quote.hours.TradingHours>> sessionMap;
}
