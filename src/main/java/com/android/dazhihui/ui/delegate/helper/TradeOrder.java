/*
 * Holds the fields of one trade order and, further down, the login details of a trading account,
 * all as plain values. Setters on the order side ignore null, so their getters never return null.
 * Setters on the login side store any value, null included. clone is public and uses Object.clone,
 * so the copy refers to the same String objects.
 */
package com.android.dazhihui.ui.delegate.helper;

public class TradeOrder implements Cloneable {

	/**
	 * Every order field starts as an empty string, so getters return "" until a setter stores a
	 * value.
	 */
	private String accountNo = "";
	private String accountName = "";
	private String stockCode = "";
	private String stockName = "";
	private String price = "";
	private String quantity = "";
	private String direction = "";
	private String amount = "";
	private String status = "";
	private String orderNo = "";
	private String remark = "";
	/**
	 * Starts at 0 and, unlike the string fields, has no guard on its setter.
	 */
	private int orderCount;

	/**
	 * A null argument is ignored and the previous value is kept; the other order-side setters
	 * follow the same rule.
	 */
	public void setAccountNo(String value) {
		if (value != null)
			this.accountNo = value;
	}

	public String getAccountNo() {
		return this.accountNo;
	}

	public void setAccountName(String value) {
		if (value != null)
			this.accountName = value;
	}

	public String getPrice() {
		return this.price;
	}

	public void setPrice(String price) {
		if (price != null)
			this.price = price;
	}

	public String getStockCode() {
		return this.stockCode;
	}

	public void setStockCode(String stockCode) {
		if (stockCode != null)
			this.stockCode = stockCode;
	}

	public String getStockName() {
		return this.stockName;
	}

	public void setStockName(String stockName) {
		if (stockName != null)
			this.stockName = stockName;
	}

	public String getQuantity() {
		return this.quantity;
	}

	public void setQuantity(String quantity) {
		if (quantity != null)
			this.quantity = quantity;
	}

	public String getDirection() {
		return this.direction;
	}

	public void setDirection(String direction) {
		if (direction != null)
			this.direction = direction;
	}

	public String getAmount() {
		return this.amount;
	}

	public void setAmount(String amount) {
		if (amount != null)
			this.amount = amount;
	}

	public void setOrderCount(int count) {
		this.orderCount = count;
	}

	public int getOrderCount() {
		return this.orderCount;
	}

	public void setStatus(String value) {
		if (value != null)
			this.status = value;
	}

	public String getStatus() {
		return this.status;
	}

	public void setOrderNo(String value) {
		if (value != null)
			this.orderNo = value;
	}

	public String getOrderNo() {
		return this.orderNo;
	}

	public void setRemark(String value) {
		if (value != null)
			this.remark = value;
	}

	public String getRemark() {
		return this.remark;
	}

	/**
	 * The class implements Cloneable, so super.clone makes a shallow field copy and does not throw
	 * here.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}


	// 登录账户记录(交易登录、切换账户时使用)
	private String userName = "";
	private String userPassword = "";
	private String tradePassword = "";
	private String departCode = "";
	private String departName = "";
	private String accountTypeCode = "";
	private String accountTypeName = "";
	private String qsName = "";
	private String verifyType = "";
	private String verifyCode = "";
	/** 0 普通，1 信用，2 期权 */
	private int mode;

	public String getAccountName() {
		return this.accountName;
	}

	/**
	 * A null here replaces the initial "" value.
	 */
	public void setUserName(String value) {
		this.userName = value;
	}

	public String getUserName() {
		return this.userName;
	}

	public void setUserPassword(String value) {
		this.userPassword = value;
	}

	public String getUserPassword() {
		return this.userPassword;
	}

	public void setTradePassword(String value) {
		this.tradePassword = value;
	}

	public String getTradePassword() {
		return this.tradePassword;
	}

	public void setDepartCode(String value) {
		this.departCode = value;
	}

	public String getDepartCode() {
		return this.departCode;
	}

	public void setDepartName(String value) {
		this.departName = value;
	}

	public String getDepartName() {
		return this.departName;
	}

	public void setAccountTypeCode(String value) {
		this.accountTypeCode = value;
	}

	public String getAccountTypeCode() {
		return this.accountTypeCode;
	}

	public void setAccountTypeName(String value) {
		this.accountTypeName = value;
	}

	public String getAccountTypeName() {
		return this.accountTypeName;
	}

	public void setQsName(String value) {
		this.qsName = value;
	}

	public String getQsName() {
		return this.qsName;
	}

	public void setVerifyType(String value) {
		this.verifyType = value;
	}

	public String getVerifyType() {
		return this.verifyType;
	}

	public void setVerifyCode(String value) {
		this.verifyCode = value;
	}

	public String getVerifyCode() {
		return this.verifyCode;
	}

	/**
	 * No range check; any int is stored as given.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return this.mode;
	}
}
