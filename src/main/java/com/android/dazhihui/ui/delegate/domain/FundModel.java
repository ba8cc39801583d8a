/*
 * Plain mutable holder for one fixed-investment plan row. Its fields stay null, and expand stays
 * false, until a setter runs, and no setter checks its argument.
 */
package com.android.dazhihui.ui.delegate.domain;

/**
 * One fixed-investment plan of FundAutoInvestmentFragment: fund, company, plan number and date, the
 * "label value" lines of its detail (child) and whether the row is expanded.
 */
public class FundModel {
    private String fundCode;
    private String fundName;
    private String fundCompanyCode;
    private String tradeCode;
    private String tradeDate;
    /**
     * Each element holds one "label value" line. The array is stored and returned by reference, so
     * a change made through the caller's copy or the getter also shows up in this object.
     */
    private String[] child;
    private boolean expand;

    public String getFundCode() {
        return this.fundCode;
    }

    public void setFundCode(String fundCode) {
        this.fundCode = fundCode;
    }

    public String getFundName() {
        return this.fundName;
    }

    public void setFundName(String fundName) {
        this.fundName = fundName;
    }

    public String getFundCompanyCode() {
        return this.fundCompanyCode;
    }

    public void setFundCompanyCode(String fundCompanyCode) {
        this.fundCompanyCode = fundCompanyCode;
    }

    public String getTradeCode() {
        return this.tradeCode;
    }

    public void setTradeCode(String tradeCode) {
        this.tradeCode = tradeCode;
    }

    public String getTradeDate() {
        return this.tradeDate;
    }

    public void setTradeDate(String tradeDate) {
        this.tradeDate = tradeDate;
    }

    public String[] getChild() {
        return this.child;
    }

    public void setChild(String[] child) {
        this.child = child;
    }

    /**
     * Defaults to false, so a newly built row starts collapsed.
     */
    public boolean isExpand() {
        return this.expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }
}
