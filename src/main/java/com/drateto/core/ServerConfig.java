/*
 * Extends a quote snapshot with server fields and lets it travel between Android components as a
 * Parcel. The inherited limit setters are reused: setUpperLimit stores the title and setLowerLimit
 * splits an address string into ip and host. prepare() first computes the change values. For "hk"
 * precision it then calls truncateLists with a depth taken from the market code. It then formats
 * the display texts and returns the same object so calls can be chained. The Parcel constructor
 * and writeToParcel must keep the same field order.
 */
package com.drateto.core;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.drateto.log.DebugLog;
import com.drateto.market.AppInfo;
import com.drateto.a.quote.QuoteSnapshot;

public class ServerConfig extends QuoteSnapshot implements Parcelable {
    /**
     * title is filled by setUpperLimit and host and ip by setLowerLimit; remark has no setter here
     * and is assigned directly or restored from a Parcel.
     */
    public String title;
    public String host;
    public String ip;
    public String remark;

    public ServerConfig() {
    }

    /**
     * computeChange runs first so change values exist before formatting. Without a precision or
     * stock code only formatTexts runs. formatTexts also runs after a caught exception, so display
     * texts are refreshed even when the hk step fails.
     */
    public ServerConfig prepare() {
        try {
            computeChange();
            if (
                    TextUtils.isEmpty(precision) ||
                            TextUtils.isEmpty(stockCode)
            ) {
                formatTexts();
                return this;
            }
            // Case-insensitive, so "HK" and "hk" both take this branch.
            if (precision.equalsIgnoreCase("hk")) {
                String marketCode = AppInfo.getInstance().toMarketCode(stockCode);
                int k;
                // The depth depends only on the last character of the market code: a code ending
                // in "5" passes 5 and one ending in "1" passes 1. Any other code, such as one
                // ending in "0", passes 10.
                if (marketCode.endsWith("5")) {
                    k = 5;
                } else if (marketCode.endsWith("1")) {
                    k = 1;
                } else {
                    k = 10;
                }
                truncateLists(k);
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        formatTexts();
        return this;
    }

    @Override
    public void copyFrom(QuoteSnapshot snapshot) {
        super.copyFrom(snapshot);
    }

    @Override
    public void setLowerLimit(String lowerLimit) {
        // Null or empty input leaves ip and host unchanged.
        if (!TextUtils.isEmpty(lowerLimit)) {
            // Either "ip|host" or a single value used for both.
            String[] array = lowerLimit.split("\\|");
            // split drops trailing empty strings, so "a|" yields one part and sets both fields to
            // "a", while "|b" yields two parts with an empty ip. Three or more parts, as in
            // "a|b|c", change nothing.
            if (array.length == 2) {
                ip = array[0];
                host = array[1];
            } else {
                if (array.length == 1) {
                    host = array[0];
                    ip = array[0];
                }
            }
        }
    }

    @Override
    public void setUpperLimit(String upperLimit) {
        this.title = upperLimit;
    }

    /**
     * A Parcel has no field names, so values must be read in exactly the order writeToParcel wrote
     * them. Reordering a line, or adding a field on one side only, shifts every later value.
     */
    protected ServerConfig(Parcel in) {
        title = in.readString();
        host = in.readString();
        remark = in.readString();
        stockCode = in.readString();
        stockName = in.readString();
        precision = in.readString();
        unit = in.readString();
        currentPriceText = in.readString();
        referencePriceText = in.readString();
        openPriceText = in.readString();
        limitDownText = in.readString();
        changeText = in.readString();
        buyPriceTexts = in.createStringArrayList();
        sellPriceTexts = in.createStringArrayList();
        buyVolumeTexts = in.createStringArrayList();
        sellVolumeTexts = in.createStringArrayList();
        change = in.readString();
        currentPrice = in.readString();
        bidPrice = in.readString();
        highPrice = in.readString();
        lowPrice = in.readString();
        referencePrice = in.readString();
        openPrice = in.readString();
        limitDownPrice = in.readString();
        dealVolume = in.readString();
        dealAmount = in.readString();
        tradeTime = in.readString();
        buyPrices = in.createStringArrayList();
        buyVolumes = in.createStringArrayList();
        status = in.readString();
        market = in.readString();
        type = in.readString();
        name = in.readString();
        sellPrices = in.createStringArrayList();
        sellVolumes = in.createStringArrayList();
        turnoverRate = in.readString();
        peRatio = in.readString();
        pbRatio = in.readString();
        totalVolume = in.readString();
        totalAmount = in.readString();
        averagePrice = in.readString();
        innerVolume = in.readString();
    }

    /**
     * 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Uses the same sequence the Parcel constructor reads; flags are ignored.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(host);
        dest.writeString(remark);
        dest.writeString(stockCode);
        dest.writeString(stockName);
        dest.writeString(precision);
        dest.writeString(unit);
        dest.writeString(currentPriceText);
        dest.writeString(referencePriceText);
        dest.writeString(openPriceText);
        dest.writeString(limitDownText);
        dest.writeString(changeText);
        dest.writeStringList(buyPriceTexts);
        dest.writeStringList(sellPriceTexts);
        dest.writeStringList(buyVolumeTexts);
        dest.writeStringList(sellVolumeTexts);
        dest.writeString(change);
        dest.writeString(currentPrice);
        dest.writeString(bidPrice);
        dest.writeString(highPrice);
        dest.writeString(lowPrice);
        dest.writeString(referencePrice);
        dest.writeString(openPrice);
        dest.writeString(limitDownPrice);
        dest.writeString(dealVolume);
        dest.writeString(dealAmount);
        dest.writeString(tradeTime);
        dest.writeStringList(buyPrices);
        dest.writeStringList(buyVolumes);
        dest.writeString(status);
        dest.writeString(market);
        dest.writeString(type);
        dest.writeString(name);
        dest.writeStringList(sellPrices);
        dest.writeStringList(sellVolumes);
        dest.writeString(turnoverRate);
        dest.writeString(peRatio);
        dest.writeString(pbRatio);
        dest.writeString(totalVolume);
        dest.writeString(totalAmount);
        dest.writeString(averagePrice);
        dest.writeString(innerVolume);
    }

    /**
     * Android finds this static field by name to rebuild instances from a Parcel and to create
     * typed arrays of them.
     */
    public static final Creator<ServerConfig> CREATOR = new Creator<ServerConfig>() {
        @Override
        public ServerConfig createFromParcel(Parcel in) {
            return new ServerConfig(in);
        }

        @Override
        public ServerConfig[] newArray(int size) {
            return new ServerConfig[size];
        }
    };
}
