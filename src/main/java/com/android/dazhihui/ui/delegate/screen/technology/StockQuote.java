/*
 * Holds one security's quote as raw int prices plus a decimal-digit count, and turns them into
 * display strings. Every text getter treats a zero price or an empty name or code as missing and
 * returns "--". Change amount, change ratio and direction need both preClose and latestPrice to be
 * non-zero, otherwise they fall back to "--" or 0. Setters only store values, so decimalDigits
 * should be set before formatted prices are read.
 */
package com.android.dazhihui.ui.delegate.screen.technology;

import com.android.dazhihui.util.NumberFormatter;
import android.text.TextUtils;


import java.util.List;

public class StockQuote {
    /**
     * 股票名称
     */
    private String stockName;
    /**
     * 股票代码
     */
    private String stockCode;
    /**
     * 小数位数
     */
    private int decimalDigits;
    /**
     * 最新价
     */
    private int latestPrice;
    /**
     * 昨日收盘时的价格
     */
    private int preClose;
    /**
     * 最高价
     */
    private int highPrice;
    /**
     * 最低价
     */
    private int lowPrice;
    /**
     * 买卖盘
     */
    private List<int[]> priceLevels;
    /**
     * Only stored and returned; no getter in this class changes its output because of it.
     */
    private boolean suspended;

    /**
     * 获取涨幅
     */
    public String getChangeRatio() {
        // Starts as "--", so a zero preClose or latestPrice, or a formatter result of "--", is
        // returned unchanged.
        String changeRatio = "--";
        int preClose = getPreClose();
        int latestPrice = this.latestPrice;
        if (preClose != 0 && latestPrice != 0) {
            changeRatio = NumberFormatter.formatChangeRatio(this.latestPrice, preClose);
            if (!changeRatio.equals("--")) {
                // Results containing "-" and the zero result only get "%" appended; any other
                // result gets a leading "+", e.g. "1.25" becomes "+1.25%" while "-0.50" becomes
                // "-0.50%".
                if (changeRatio.contains("-") || changeRatio.equals("0.00") || "0.00".equals(changeRatio)) {
                    changeRatio = changeRatio + "%";
                } else if (!changeRatio.equals("-")) {
                    changeRatio = "+" + changeRatio + "%";// 正数
                }
            }
        }

        return changeRatio;
    }

    /**
     * 获取涨跌
     */
    public String getChangeAmount() {

        String changeAmount = "--";

        int preClose = getPreClose();
        int latestPrice = this.latestPrice;
        if (preClose != 0 && latestPrice != 0) {
            StringBuilder sb;
            // Equal prices skip the formatter and build a zero padded to decimalDigits: with 2
            // digits this yields "0.00", with 0 digits it yields "0.".
            if (preClose == latestPrice) {
                int decimalDigits = getDecimalDigits();
                sb = new StringBuilder("0.");
                for (int i = decimalDigits; i > 0; i--) {
                    sb.append("0");
                }
            } else {
                //限制小数位数显示
                sb = new StringBuilder(NumberFormatter.formatChange(latestPrice, preClose, decimalDigits));
            }
            changeAmount = sb.toString();

            if (!TextUtils.isEmpty(changeAmount)) {
                // Parsing decides the sign prefix: only values above zero get "+", so "0.00" and
                // negative values stay as they are, and text that is not a valid double becomes
                // "--".
                try {
                    if (Double.valueOf(Double.parseDouble(changeAmount)) > 0) {
                        changeAmount = "+" + changeAmount;
                    }
                } catch (Exception e) {
                    changeAmount = "--";
                }
            } else {
                changeAmount = "--";
            }
        }

        return changeAmount;
    }

    /**
     * 获取涨跌指示，0为持平，-1为下跌，1为上涨
     */
    public int getChangeDirection() {
        int direction = 0;
        int preClose = getPreClose();
        int latestPrice = this.latestPrice;
        if (preClose != 0 && latestPrice != 0) {
            // Example: preClose 1000 and latestPrice 990 give change -10, so direction is -1;
            // equal prices keep the initial 0.
            int change = latestPrice - preClose;
            if (change < 0) {
                direction = -1;
            } else if (change > 0) {
                direction = 1;
            }
        }
        return direction;
    }

    public String getHighPrice() {
        // A zero high price means no value yet and shows "--"; otherwise it is formatted with the
        // current decimalDigits.
        return highPrice == 0 ? "--" : NumberFormatter.formatPrice(highPrice, getDecimalDigits());
    }

    public void setHighPrice(int price) {
        highPrice = price;
    }

    public String getLowPrice() {
        return lowPrice == 0 ? "--" : NumberFormatter.formatPrice(lowPrice, getDecimalDigits());
    }

    public void setLowPrice(int price) {
        lowPrice = price;
    }

    public boolean isSuspended() {
        return suspended;
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    public int getDecimalDigits() {
        return decimalDigits;
    }

    public void setDecimalDigits(int decimalDigits) {
        this.decimalDigits = decimalDigits;
    }

    public int getPreClose() {
        return preClose;
    }

    public void setPreClose(int preClose) {
        this.preClose = preClose;
    }

    /**
     * 最新价
     */
    public String getLatestPriceText() {
        return latestPrice == 0 ? "--" : NumberFormatter.formatPrice(latestPrice, getDecimalDigits());
    }

    public void setLatestPrice(int latestPrice) {
        this.latestPrice = latestPrice;
    }

    /**
     * 股票名称
     */
    public String getStockName() {
        return TextUtils.isEmpty(stockName) ? "--" : stockName;
    }

    public void setStockName(String name) {
        stockName = name;
    }

    /**
     * 股票代码
     */
    public String getStockCode() {
        return TextUtils.isEmpty(stockCode) ? "--" : stockCode;
    }

    public void setStockCode(String code) {
        stockCode = code;
    }

    public List<int[]> getPriceLevels() {
        return priceLevels;
    }

    public void setPriceLevels(List<int[]> priceLevels) {
        this.priceLevels = priceLevels;
    }
}
