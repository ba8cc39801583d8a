package com.android.dazhihui.ui.delegate.helper;

/**
 * Order record with string fields. Every setter except setOrderCount ignores null, so the getters
 * never return null and default to "".
 */
public class TradeOrder implements Cloneable {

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
	private int orderCount;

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
	 * A shallow copy is enough: every field is a String or an int, so the clone shares no mutable
	 * state with the original.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

}
