package com.drateto.core.response.chart;

import com.drateto.core.KlineBar;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Minute line decoded from a pushed/served packet (QuoteParser.parseQuote).
 */
public class QuoteBean {
    public CopyOnWriteArrayList<KlineBar> bars;
    public String datetime;
    public String currentTime;
    public float maxVolume;
    public float basePrice;
}
