/*
 * Mutable quote for one stock: setters store raw string values, and display texts are derived from
 * them. computeChange works out the signed change, its sign and its absolute percent from the
 * current and reference prices. formatTexts turns the raw prices and order-book levels into text
 * using precision and unit. Order matters: formatTexts reads the change that computeChange writes,
 * and computeChange may null out the current or reference text that an earlier formatTexts set.
 * copyFrom copies only the display fields and shares the list objects with the source.
 */
package com.drateto.a.quote;

import android.text.TextUtils;

import com.drateto.quote2.QuoteFields;
import com.drateto.core.util.ChartMath;

import java.util.ArrayList;
import java.util.Collections;

public class QuoteSnapshot {

    /**
     * Raw change; computeChange replaces it and adds a leading + when it is positive.
     */
    protected String change;
    public String currentPrice;
    protected String bidPrice;
    public String highPrice;
    public String lowPrice;
    protected String referencePrice;
    public String openPrice;
    protected String limitDownPrice;
    protected String dealVolume;
    protected String dealAmount;
    protected String tradeTime;
    /**
     * Level lists hold one entry per array element passed to their setters, which reuse the
     * existing list object.
     */
    protected ArrayList<String> buyPrices;
    protected ArrayList<String> buyVolumes;
    protected String status;
    public String market;
    protected String type;
    protected String name;
    protected ArrayList<String> sellPrices;
    protected ArrayList<String> sellVolumes;
    protected String turnoverRate;
    protected String peRatio;
    protected String pbRatio;


    /**
     * The display fields from here to changeSign are the ones copyFrom transfers.
     */
    public String stockCode;
    public String stockName;
    public String precision;
    public String unit;
    public String currentPriceText;
    public String referencePriceText;
    public String openPriceText;
    public String limitDownText;
    public String changeText;
    /**
     * Text for each level, rebuilt by formatTexts only when stockCode is set.
     */
    public ArrayList<String> buyPriceTexts;
    public ArrayList<String> sellPriceTexts;

    public ArrayList<String> buyVolumeTexts;
    public ArrayList<String> sellVolumeTexts;

    /**
     * Absolute value, formatted to two decimals by formatDecimal; the direction is kept in
     * changeSign.
     */
    public String changePercent;
    /**
     * Set by computeChange to one of +, -, = or !.
     */
    public String changeSign;

    protected String totalVolume;
    public String totalAmount;
    public String averagePrice;
    protected String innerVolume;
    protected String outerVolume;
    protected String upperLimit;
    protected String lowerLimit;
    protected String marketCap;

    protected String floatShares;
    protected String totalShares;
    protected String dividend;
    protected String epsValue;

    public void setFloatShares(String floatShares) {
        this.floatShares = floatShares;
    }

    public void setTotalShares(String totalShares) {
        this.totalShares = totalShares;
    }

    public void setDividend(String dividend) {
        this.dividend = dividend;
    }

    public void setEpsValue(String epsValue) {
        this.epsValue = epsValue;
    }

    // Trims each list to the limit: every list drops entries from the end.
    protected void truncateLists(int limit) {
        // Example: with limit 5 and ten entries, price and volume lists
        // keep entries 0 to 4. A limit of 0 empties every list, and null lists are skipped.
        truncate(buyPrices, limit);
        truncate(buyVolumes, limit);
        truncate(sellPrices, limit);
        truncate(sellVolumes, limit);
    }

    private static void truncate(ArrayList<String> list, int limit) {
        if (list != null) {
            // A negative limit makes remove throw, because the size is always greater than it.
            while (list.size() > limit) {
                list.remove(limit);
            }
        }
    }

    /**
     * Shallow copy: the four text lists become shared with source, so a later formatTexts that
     * clears and refills them on either object changes both.
     */
    protected void copyFrom(QuoteSnapshot source) {
        this.stockCode = source.stockCode;
        this.stockName = source.stockName;
        this.precision = source.precision;
        this.unit = source.unit;
        this.currentPriceText = source.currentPriceText;
        this.referencePriceText = source.referencePriceText;
        this.openPriceText = source.openPriceText;
        this.limitDownText = source.limitDownText;
        this.changeText = source.changeText;
        this.buyPriceTexts = source.buyPriceTexts;
        this.sellPriceTexts = source.sellPriceTexts;
        this.buyVolumeTexts = source.buyVolumeTexts;
        this.sellVolumeTexts = source.sellVolumeTexts;
        this.changePercent = source.changePercent;
        this.changeSign = source.changeSign;
    }

    public void setLowerLimit(String lowerLimit) {
        this.lowerLimit = lowerLimit;
    }

    /**
     * Reuses the existing list; a null args array makes Collections.addAll throw after the list
     * has already been cleared. The other level setters follow the same pattern.
     */
    public void setBuyPrices(String[] args) {
        if (buyPrices == null) {
            buyPrices = new ArrayList<>();
        } else {
            buyPrices.clear();
        }
        Collections.addAll(buyPrices, args);
    }

    public void setUpperLimit(String upperLimit) {
        this.upperLimit = upperLimit;
    }

    public void setBuyVolumes(String[] args) {
        if (buyVolumes == null) {
            buyVolumes = new ArrayList<>();
        } else {
            buyVolumes.clear();
        }
        Collections.addAll(buyVolumes, args);
    }

    public void setAveragePrice(String averagePrice) {
        this.averagePrice = averagePrice;
    }

    public void setSellPrices(String[] args) {
        if (sellPrices == null) {
            sellPrices = new ArrayList<>();
        } else {
            sellPrices.clear();
        }
        Collections.addAll(sellPrices, args);
    }

    public void setInnerVolume(String innerVolume) {
        this.innerVolume = innerVolume;
    }

    public void setSellVolumes(String[] args) {
        if (sellVolumes == null) {
            sellVolumes = new ArrayList<>();
        } else {
            sellVolumes.clear();
        }
        Collections.addAll(sellVolumes, args);
    }

    /**
     * Formats with the current precision and unit, so those must be set first; run computeChange
     * beforehand to get the signed change text.
     */
    protected void formatTexts() {
        this.changeText = ChartMath.formatPrice(change, precision, unit);
        this.currentPriceText = ChartMath.formatPrice(currentPrice, precision, unit);
        this.referencePriceText = ChartMath.formatPrice(referencePrice, precision, unit);
        // An empty open price is kept as an empty string instead of being formatted; null still
        // goes through formatPrice.
        if (openPrice != null && openPrice.equals("")) {
            this.openPriceText = openPrice;
        } else {
            this.openPriceText = ChartMath.formatPrice(openPrice, precision, unit);
        }
        if (limitDownPrice != null && limitDownPrice.equals("")) {
            this.limitDownText = limitDownPrice;
        } else {
            this.limitDownText = ChartMath.formatPrice(limitDownPrice, precision, unit);
        }

        // Level texts are rebuilt only when there is a stock code; without one, the four text
        // lists keep their earlier contents.
        if (!TextUtils.isEmpty(stockCode)) {

            // Serializes the list rebuilding among threads that lock the same String object held
            // in stockCode.
            synchronized (stockCode) {
                if (buyPrices != null) {
                    if (this.buyPriceTexts == null) {
                        this.buyPriceTexts = new ArrayList<>();
                    } else {
                        this.buyPriceTexts.clear();
                    }
                    for (int i = 0; i < buyPrices.size(); i++) {
                        this.buyPriceTexts.add(i, ChartMath.formatPrice(buyPrices.get(i), precision, unit));
                    }
                } else {
                    // A null source list makes the text list null rather than empty.
                    this.buyPriceTexts = null;
                }
                if (buyVolumes != null) {
                    if (this.buyVolumeTexts == null) {
                        this.buyVolumeTexts = new ArrayList<>();
                    } else {
                        this.buyVolumeTexts.clear();
                    }
                    for (int i = 0; i < buyVolumes.size(); i++) {
                        // Volumes also go through formatPrice, with the same precision and unit as
                        // the prices.
                        this.buyVolumeTexts.add(i, ChartMath.formatPrice(buyVolumes.get(i), precision, unit));
                    }
                } else {
                    this.buyVolumeTexts = null;
                }

                if (sellPrices != null) {
                    if (this.sellPriceTexts == null) {
                        this.sellPriceTexts = new ArrayList<>();
                    } else {
                        this.sellPriceTexts.clear();
                    }
                    for (int i = 0; i < sellPrices.size(); i++) {
                        this.sellPriceTexts.add(i, ChartMath.formatPrice(sellPrices.get(i), precision, unit));
                    }
                } else {
                    this.sellPriceTexts = null;
                }
                if (sellVolumes != null) {
                    if (this.sellVolumeTexts == null) {
                        this.sellVolumeTexts = new ArrayList<>();
                    } else {
                        this.sellVolumeTexts.clear();
                    }
                    for (int i = 0; i < sellVolumes.size(); i++) {
                        this.sellVolumeTexts.add(i, ChartMath.formatPrice(sellVolumes.get(i), precision, unit));
                    }
                } else {
                    this.sellVolumeTexts = null;
                }
            }
        }
    }

    public void setChange(String change) {
        this.change = change;
    }

    /**
     * Once isZeroValue passes, both prices must be integer strings or Long.parseLong throws
     * NumberFormatException. An invalid current price sets sign "!", and an invalid reference
     * price sets "="; both clear change and changePercent.
     */
    protected void computeChange() {
        // The current price is tested first, so when both prices fail the sign is ! and only
        // currentPriceText is cleared.
        if (QuoteFields.isZeroValue(currentPrice)) {
            this.currentPriceText = null;
            this.changeSign = "!";
            this.change = null;
            this.changePercent = null;
        } else if (QuoteFields.isZeroValue(referencePrice)) {
            this.referencePriceText = null;
            this.changeSign = "=";
            this.change = null;
            this.changePercent = null;
        } else {
            // Integer difference of the raw strings, for example 1050 - 1000 = 50.
            long nChange = Long.parseLong(currentPrice) - Long.parseLong(referencePrice);
            if (nChange == 0L) {
                changeSign = "=";
                this.change = "0";
            } else {
                if (nChange > 0) {
                    changeSign = "+";
                } else {
                    changeSign = "-";
                }
                // Example: 50 becomes +50, while -30 stays -30.
                this.change = Long.toString(nChange);
                if (nChange > 0) {
                    this.change = "+" + change;
                }
            }
            // Uses the signed change string, so ChartMath.parseDouble receives values such as +50;
            // +50 over 1000 gives 5.0 before formatDecimal with 2 places.
            double dChangePercent = ChartMath.parseDouble(change) / ChartMath.parseDouble(referencePrice) * 100;
            // The sign is dropped because changeSign carries it: -30 over 1000 gives 3.0.
            if (dChangePercent < 0)
                dChangePercent = dChangePercent * -1;
            String changePercent = Double.toString(dChangePercent);
            this.changePercent = ChartMath.formatDecimal(changePercent, 2);
        }
    }

    public void setCurrentPrice(String currentPrice) {
        this.currentPrice = currentPrice;
    }

    public void setBidPrice(String bidPrice) {
        this.bidPrice = bidPrice;
    }

    public void setHighPrice(String highPrice) {
        this.highPrice = highPrice;
    }

    public void setLowPrice(String lowPrice) {
        this.lowPrice = lowPrice;
    }

    public void setReferencePrice(String referencePrice) {
        this.referencePrice = referencePrice;
    }

    public void setOpenPrice(String openPrice) {
        this.openPrice = openPrice;
    }

    public void setLimitDownPrice(String limitDownPrice) {
        this.limitDownPrice = limitDownPrice;
    }

    public void setDealVolume(String dealVolume) {
        this.dealVolume = dealVolume;
    }

    public void setDealAmount(String dealAmount) {
        this.dealAmount = dealAmount;
    }

    public void setTradeTime(String tradeTime) {
        this.tradeTime = tradeTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTurnoverRate(String turnoverRate) {
        this.turnoverRate = turnoverRate;
    }

    public void setPeRatio(String peRatio) {
        this.peRatio = peRatio;
    }

    public void setPbRatio(String pbRatio) {
        this.pbRatio = pbRatio;
    }

    public void setTotalVolume(String totalVolume) {
        this.totalVolume = totalVolume;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setOuterVolume(String outerVolume) {
        this.outerVolume = outerVolume;
    }

    public void setMarketCap(String marketCap) {
        this.marketCap = marketCap;
    }
    
}
