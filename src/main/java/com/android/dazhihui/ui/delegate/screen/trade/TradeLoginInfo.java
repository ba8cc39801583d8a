/*
 * Static, process-wide trade login account, token and state, with the state starting at -1.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

public class TradeLoginInfo {
	public static String loginAccount;
	public static String loginToken;
	public static int loginState = -1;

}
