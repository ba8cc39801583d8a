/*
 * Keeps one process-wide token in a static field, starting empty.
 */
package com.android.dazhihui.net;

public class SessionHolder extends StringRequest {
	private static String token = "";

	public static String getToken() {
		return token;
	}

	public static void setToken(String token) {
		SessionHolder.token = token;
	}

}
