/*
 * Holds one fund commitment letter as ten String fields, each starting as an empty string. Every
 * setter turns null into "", so every getter returns a non-null value. Because the class is
 * Serializable, the whole letter can be handed between screens in one object.
 */
package com.android.dazhihui.ui.delegate.domain;

/**
 * A fund commitment letter (12382 list) and what signing it needs.
 */
public class FundCommitmentData implements java.io.Serializable {
    /** fund code (1090) */
    private String fundCode = "";
    /** fund name (1091) */
    private String fundName = "";
    /** fund company name (1089) */
    private String qsName = "";
    /** fund company code (1115) */
    private String qsCode = "";
    /** company type (1261) */
    private String qsType = "";
    /** letter number (1866) */
    private String agreementNum = "";
    /** risk level (1336) */
    private String riskLevel = "";
    /** prompt text */
    private String tips = "";
    /** letter text */
    private String generalInfo = "";
    /** argument passed back when signing */
    private String callArg = "";

    public String getFundCode() {
        return fundCode;
    }

    public void setFundCode(String value) {
        // Null becomes "" so callers can compare or display the value without a null check. Every
        // other setter below follows the same rule.
        this.fundCode = value == null ? "" : value;
    }

    public String getFundName() {
        return fundName;
    }

    public void setFundName(String value) {
        this.fundName = value == null ? "" : value;
    }

    public String getQsName() {
        return qsName;
    }

    public void setQsName(String value) {
        this.qsName = value == null ? "" : value;
    }

    public String getQsCode() {
        return qsCode;
    }

    public void setQsCode(String value) {
        this.qsCode = value == null ? "" : value;
    }

    public String getQsType() {
        return qsType;
    }

    public void setQsType(String value) {
        this.qsType = value == null ? "" : value;
    }

    public String getAgreementNum() {
        return agreementNum;
    }

    public void setAgreementNum(String value) {
        // An empty letter number means either nothing was set or null was passed; the two cases
        // cannot be told apart afterwards.
        this.agreementNum = value == null ? "" : value;
    }

    public String getRiskLevel() {
        return riskLevel;
    }

    public void setRiskLevel(String value) {
        this.riskLevel = value == null ? "" : value;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String value) {
        this.tips = value == null ? "" : value;
    }

    public String getGeneralInfo() {
        return generalInfo;
    }

    public void setGeneralInfo(String value) {
        this.generalInfo = value == null ? "" : value;
    }

    public String getCallArg() {
        return callArg;
    }

    public void setCallArg(String value) {
        // The value is stored unchanged apart from the null rule, so whatever the list answer
        // supplied is what gets sent back.
        this.callArg = value == null ? "" : value;
    }
}
