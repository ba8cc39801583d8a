/*
 * Holds five strings (key, value, label, extra and message), each with a getter and setter that
 * store and return the reference unchanged, with no checks, defaults or links between fields;
 * every field stays null until set.
 */
package com.android.dazhihui.ui.delegate.model;

public class DelegateInfo {
	/** 关键字 */
	private String key;
	/** 值 */
	private String value;
	/** 标签 */
	private String label;
	/** 额外 */
	private String extra;
	/** 信息 */
	private String message;
	/** 得到标签 */
	public String getLabel() {
		return label;
	}
	/** 设置标签 */
	public void setLabel(String label) {
		this.label = label;
	}
	/** 得到值 */
	public String getValue() {
		return value;
	}
	/** 设置值 */
	public void setValue(String value) {
		this.value = value;
	}
	/** 获取键字 */
	public String getKey() {
		return key;
	}
	/** 设置主键 */
	public void setKey(String key) {
		this.key = key;
	}
	/** 得到额外 */
	public String getExtra() {
		return extra;
	}
	/** 设置额外 */
	public void setExtra(String extra) {
		this.extra = extra;
	}
	/** 得到信息 */
	public String getMessage() {
		return message;
	}
	/** 设置消息 */
	public void setMessage(String message) {
		this.message = message;
	}
}
