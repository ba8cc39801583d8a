/*
 * Mutable holder for one winning-lot row. Each field is a string exactly as the answer supplied it
 * and stays null until its setter runs; no setter parses or checks its value. Amounts, dates and
 * counts therefore have to be parsed by whoever reads them. A field that was never set shows up as
 * null, not as an empty string.
 */
package com.android.dazhihui.ui.delegate.domain;

/**
 * One winning-lot row of 18416/18418 (ZqQueryFragment): 1036 code, 1037 name, 1285 subscription
 * time, 1116 price, 1047 subscribed quantity, 1056 allotment time, 1057 first allotment number,
 * 1058 allotment count, 1279 winning date, 1060 won quantity, 6134 amount due, 1078 available money,
 * 6196 tip type, 6197 trade-day flag.
 */
public class NewStockData {
    private String stockCode;
    private String stockName;
    private String buyTime;
    private String buyPrice;
    /**
     * The subscribed quantity, allotment count and won quantity are all text. Any arithmetic on
     * them, such as comparing won quantity with subscribed quantity, first needs a numeric parse.
     */
    private String buyNum;
    private String phTime;
    private String phBegin;
    private String phNum;
    private String zqDate;
    private String zqNum;
    /**
     * The amount due and the available money are both strings, so deciding whether the money
     * covers the payment means parsing each to a number first.
     */
    private String needPay;
    private String canUseMoney;
    /**
     * Holds the raw tip-type code; this class attaches no meaning to it.
     */
    private String newStockTip;
    /**
     * Kept as the raw flag string rather than a boolean, so callers compare it as text.
     */
    private String isTradeDay;

    public String getStockCode() {
        return this.stockCode;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public String getStockName() {
        return this.stockName;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public String getBuyTime() {
        return this.buyTime;
    }

    public void setBuyTime(String buyTime) {
        this.buyTime = buyTime;
    }

    public String getBuyPrice() {
        return this.buyPrice;
    }

    public void setBuyPrice(String buyPrice) {
        this.buyPrice = buyPrice;
    }

    public String getBuyNum() {
        return this.buyNum;
    }

    public void setBuyNum(String buyNum) {
        this.buyNum = buyNum;
    }

    public String getPhTime() {
        return this.phTime;
    }

    public void setPhTime(String phTime) {
        this.phTime = phTime;
    }

    public String getPhBegin() {
        return this.phBegin;
    }

    public void setPhBegin(String phBegin) {
        this.phBegin = phBegin;
    }

    public String getPhNum() {
        return this.phNum;
    }

    public void setPhNum(String phNum) {
        this.phNum = phNum;
    }

    public String getZqDate() {
        return this.zqDate;
    }

    public void setZqDate(String zqDate) {
        this.zqDate = zqDate;
    }

    public String getZqNum() {
        return this.zqNum;
    }

    public void setZqNum(String zqNum) {
        this.zqNum = zqNum;
    }

    public String getNeedPay() {
        return this.needPay;
    }

    public void setNeedPay(String needPay) {
        this.needPay = needPay;
    }

    public String getCanUseMoney() {
        return this.canUseMoney;
    }

    public void setCanUseMoney(String canUseMoney) {
        this.canUseMoney = canUseMoney;
    }

    public String getNewStockTip() {
        return this.newStockTip;
    }

    public void setNewStockTip(String newStockTip) {
        this.newStockTip = newStockTip;
    }

    public String getIsTradeDay() {
        return this.isTradeDay;
    }

    public void setIsTradeDay(String isTradeDay) {
        this.isTradeDay = isTradeDay;
    }
}
