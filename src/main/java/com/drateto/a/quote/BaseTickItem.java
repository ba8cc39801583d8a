/*
 * Serializable holder for one trade tick: status, time, volume and price, all kept as strings.
 * Values can only be written through the setters and read back only through toString, which
 * TickItem and TickDetailItem extend by appending their own fields.
 */
package com.drateto.a.quote;

import java.io.Serializable;

public class BaseTickItem implements Serializable {
    private String transactionStatus;
    private String transactionTime;
    private String singleVolume;
    private String transactionPrice;

    public void setTransactionStatus(String transactionStatus) {
        this.transactionStatus = transactionStatus;
    }

    public void setTransactionTime(String transactionTime) {
        this.transactionTime = transactionTime;
    }

    public void setSingleVolume(String singleVolume) {
        this.singleVolume = singleVolume;
    }

    public void setTransactionPrice(String transactionPrice) {
        this.transactionPrice = transactionPrice;
    }

    @Override
    public String toString() {
        // Subclass text is appended directly after the closing brace, with no separator.
        return "BaseTickItem{" +
                "transactionStatus='" + transactionStatus + '\'' +
                ", transactionTime='" + transactionTime + '\'' +
                ", singleVolume='" + singleVolume + '\'' +
                ", transactionPrice='" + transactionPrice + '\'' +
                '}';
    }
}
