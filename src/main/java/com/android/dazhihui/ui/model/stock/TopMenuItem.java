/*
 * Holds one top menu entry's call URL, menu name and flag id, each read and written through its
 * own getter and setter.
 */
package com.android.dazhihui.ui.model.stock;

public class TopMenuItem {
	private String callurl;
	private String menuname;
	private String flag_id;

	public String getCallurl() {
		return callurl;
	}

	public void setCallurl(String callurl) {
		this.callurl = callurl;
	}

	public String getMenuname() {
		return menuname;
	}

	public void setMenuname(String menuname) {
		this.menuname = menuname;
	}

	public String getFlag_id() {
		return flag_id;
	}

	public void setFlag_id(String flag_id) {
		this.flag_id = flag_id;
	}

}
