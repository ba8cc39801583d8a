/*
 * Holds one reverse-repo variety as five strings. The fields are public and also have getters and
 * setters, so both access styles reach the same value. Being Serializable lets it travel whole as
 * an Intent extra.
 */
package com.android.dazhihui.ui.delegate.domain;

import java.io.Serializable;

/**
 * One reverse-repo variety of the quote list 2990 (NationalDebtTradingVariety), handed to
 * TransactionLending as the "stock" extra.
 */
public class NationalDebtStock implements Serializable {
    /**
     * A fixed version id keeps serialized instances readable as long as the field set stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    public String stockCode;
    public String stockName;
    public String showName;
    /**
     * The rate and the income figure are kept as text exactly as received; nothing is parsed or
     * rounded here.
     */
    public String annualRate;
    public String income10;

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

    public String getShowName() {
        return this.showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getAnnualRate() {
        return this.annualRate;
    }

    public void setAnnualRate(String annualRate) {
        this.annualRate = annualRate;
    }

    public String getIncome10() {
        return this.income10;
    }

    public void setIncome10(String income10) {
        this.income10 = income10;
    }
}
