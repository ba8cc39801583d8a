/*
 * Plain holder for one parameter's name, value, unit, mode and remark, all strings, with getters
 * and setters.
 */
package com.android.dazhihui.net;

public class RequestParam {
	private String name;
	private String value;
	private String unit;
	/**
	 * Defaults to "0" until setMode is called. copy carries the current mode over.
	 */
	private String mode = "0";
	private String remark;

	// The copy leaves out name and remark
	public RequestParam copy() {
		// Sharing is by reference, so the copy points at the same String objects as the source.
		RequestParam copy = new RequestParam();
		copy.value = value;
		copy.unit = unit;
		copy.mode = mode;
		return copy;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getUnit() {
		return unit;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getMode() {
		return mode;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRemark() {
		return remark;
	}
}
