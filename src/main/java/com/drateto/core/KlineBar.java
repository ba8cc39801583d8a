package com.drateto.core;

/**
 * One bar of a K-line or of an intraday (minute) line. Values are kept as the decoded text the
 * server sent; times are "yyyyMMddHHmm" style text.
 */
public class KlineBar {
    public String time;
    public String datetime;
    public String dateTime;
    public String date;
    public String timeSuffix;
    public String open;
    public String high;
    public String low;
    public String close;
    public String openPrice;
    public String highPrice;
    public String lowPrice;
    public String closePrice;
    public String volume;
    public String tradeVolume;
    public String amount;
    public String averagePrice;
    public String reference;
    public String referencePrice;
    public String prevClose;
    public String preClose;
    public String openInterest;
    public String settlement;
    public String turnover;
    public String turnoverRate;
    public String tradeCount;
    public String changeRate;
    public String changeValue;
    public String peRatio;
    public String iopv;
    public String iopvPre;
    public String extraValue;
    public String additionalValue;
    public String fpVolume;
    public String fpAmount;
    public boolean isIntraday;
    private Float diff;

    public Float getDiff() {
        return diff;
    }

    public void setDiff(Float diff) {
        this.diff = diff;
    }
}
