/*
 * Carries one NEEQ public-offer stock between screens as a Parcelable. Its thirteen String fields
 * all start as empty strings. The setters store values exactly as given, so a null passed to a
 * setter stays null. writeToParcel writes the fields in declaration order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order. The two lists
 * therefore have to change together.
 */
package com.android.dazhihui.ui.delegate.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A NEEQ (新三板) public-offer stock from the 22076 new-stock list; passed between the subscription screens
 * as the "new_stock" extra.
 */
public class ThreeTradeNewStock implements Parcelable {

    /** 证券代码 (1036) */
    private String stockCode = "";
    /** 证券简称 (1037) */
    private String stockName = "";
    /** 价格上限 (2422) */
    private String priceCap = "";
    /** 价格下限 (2423) */
    private String priceLimit = "";
    /** 申购上限 (2323) */
    private String purchaseCap = "";
    /** 申购下限 (6281) */
    private String purchaseLimit = "";
    /** market / account type (1021) */
    private String market = "";
    /** 起始日期 (2283) */
    private String issueDate = "";
    /** 终止日期 (1023) */
    private String endDate = "";
    /** 计价单位 (1383) */
    private String unit = "";
    /** "2" purchase (申购), "1" inquiry (询价) */
    private String transferStatus = "";
    /** transfer type (6293) */
    private String transferType = "";
    /** 申购委托价格 (1116, else 2422) */
    private String purchasePrice = "";

    /**
     * Used by code that fills the object through setters. Any field not set keeps its empty-string
     * default.
     */
    public ThreeTradeNewStock() {
    }

    public String getStockCode() {
        return stockCode;
    }

    public void setStockCode(String stockCode) {
        // No setter checks its input, so an empty string or null is stored just as readily as a
        // real value.
        this.stockCode = stockCode;
    }

    public String getStockName() {
        return stockName;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public String getPriceCap() {
        return priceCap;
    }

    public void setPriceCap(String priceCap) {
        this.priceCap = priceCap;
    }

    public String getPriceLimit() {
        return priceLimit;
    }

    public void setPriceLimit(String priceLimit) {
        this.priceLimit = priceLimit;
    }

    public String getPurchaseCap() {
        return purchaseCap;
    }

    public void setPurchaseCap(String purchaseCap) {
        this.purchaseCap = purchaseCap;
    }

    public String getPurchaseLimit() {
        return purchaseLimit;
    }

    public void setPurchaseLimit(String purchaseLimit) {
        this.purchaseLimit = purchaseLimit;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public String getIssueDate() {
        return issueDate;
    }

    public void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getTransferStatus() {
        return transferStatus;
    }

    public void setTransferStatus(String transferStatus) {
        // Stored as plain text, so callers compare it against the literal codes rather than a
        // number.
        this.transferStatus = transferStatus;
    }

    public String getTransferType() {
        return transferType;
    }

    public void setTransferType(String transferType) {
        this.transferType = transferType;
    }

    public String getPurchasePrice() {
        return purchasePrice;
    }

    public void setPurchasePrice(String purchasePrice) {
        this.purchasePrice = purchasePrice;
    }

    /**
     * Reads thirteen strings in the order writeToParcel writes them. If the two orders differ,
     * every later value lands in the wrong field, for example a price limit read into a purchase
     * cap.
     */
    protected ThreeTradeNewStock(Parcel in) {
        this.stockCode = in.readString();
        this.stockName = in.readString();
        this.priceCap = in.readString();
        this.priceLimit = in.readString();
        this.purchaseCap = in.readString();
        this.purchaseLimit = in.readString();
        this.market = in.readString();
        this.issueDate = in.readString();
        this.endDate = in.readString();
        this.unit = in.readString();
        this.transferStatus = in.readString();
        this.transferType = in.readString();
        // The last value read must be the last value written. A new field has to be added at the
        // same position in both methods.
        this.purchasePrice = in.readString();
    }

    /**
     * Writes each field with writeString, which accepts null. A null set through a setter
     * therefore survives the round trip as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.stockCode);
        dest.writeString(this.stockName);
        dest.writeString(this.priceCap);
        dest.writeString(this.priceLimit);
        dest.writeString(this.purchaseCap);
        dest.writeString(this.purchaseLimit);
        dest.writeString(this.market);
        dest.writeString(this.issueDate);
        dest.writeString(this.endDate);
        dest.writeString(this.unit);
        dest.writeString(this.transferStatus);
        dest.writeString(this.transferType);
        dest.writeString(this.purchasePrice);
    }

    @Override
    public int describeContents() {
        // The contents hold no file descriptors, so no special flags are reported.
        return 0;
    }

    /**
     * The framework rebuilds instances through this, for example when reading the "new_stock"
     * extra. newArray supplies typed arrays when a whole array of these is unparcelled.
     */
    public static final Creator<ThreeTradeNewStock> CREATOR = new Creator<ThreeTradeNewStock>() {
        @Override
        public ThreeTradeNewStock createFromParcel(Parcel in) {
            return new ThreeTradeNewStock(in);
        }

        @Override
        public ThreeTradeNewStock[] newArray(int size) {
            return new ThreeTradeNewStock[size];
        }
    };
}
