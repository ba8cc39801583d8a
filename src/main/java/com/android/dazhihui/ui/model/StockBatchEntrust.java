package com.android.dazhihui.ui.model;

/**
 * One row of a one-key batch subscription (OneKeyStock, ConBondEntrustOneKey, BatchEntrustAdapter):
 * code, name, price, quantity to subscribe (num), the available quantity (avanum), the account type,
 * the quantity limits, the row of the answer it came from (index) and whether it is selected.
 */
public class StockBatchEntrust {
    private String code;
    private String name;
    private String price;
    private String num;
    private String avanum;
    private String accountType;
    private String upperLimit;
    private String lowerLimit;
    private int index;
    private boolean checked;

    public String getCode() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return this.price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getNum() {
        return this.num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getAvanum() {
        return this.avanum;
    }

    public void setAvanum(String avanum) {
        this.avanum = avanum;
    }

    public String getAccountType() {
        return this.accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getUpperLimit() {
        return this.upperLimit;
    }

    public void setUpperLimit(String upperLimit) {
        this.upperLimit = upperLimit;
    }

    public String getLowerLimit() {
        return this.lowerLimit;
    }

    public void setLowerLimit(String lowerLimit) {
        this.lowerLimit = lowerLimit;
    }

    public int getIndex() {
        return this.index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setIschecked(boolean checked) {
        this.checked = checked;
    }

    public boolean ischecked() {
        return this.checked;
    }
}
