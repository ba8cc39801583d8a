/*
 * Collects request parameters in a string map and serializes them to JSON. It pads the JSON to a
 * 16-byte multiple, encrypts it with a key hashed from the current time, and appends the time and
 * the cipher text URL-encoded to baseUrl. The constructor fills fixed fields plus device and phone
 * details. putParam can add or overwrite entries before buildSignedUrl runs.
 */
package com.android.dazhihui.net;

import android.os.Build;
import android.text.TextUtils;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.db.AppSettings;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.fund.CryptoUtil;
import com.android.dazhihui.ui.delegate.model.HashUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SignedRequest extends StringRequest {
	private Map<String, String> params = new HashMap<String, String>();
	private String baseUrl = "";

	public SignedRequest(String functionId) {
		super();
		params.put("version", "1.0.0");
		params.put("function_id", functionId);
		params.put("passkey", "");
		// An empty functionId leaves mobile empty. A null functionId throws NullPointerException.
		params.put("mobile", functionId.equals("") ? "" : getMobileNumber());
		params.put("app_id", "");
		params.put("chanel_id", "1");
		params.put("op_station", getOpStation());
	}

	private static String getMobileNumber() {
		// Returns the first stored login entry only when the array exists, is non-empty and that
		// entry is non-empty. Otherwise it returns "".
		if (AppSettings.mobileLoginInfo != null
				&& AppSettings.mobileLoginInfo.length > 0
				&& !TextUtils.isEmpty(AppSettings.mobileLoginInfo[0])) {
			return AppSettings.mobileLoginInfo[0];
		} else {
			return "";
		}
	}

	public Map<String, String> getParams() {
		return this.params;
	}

	public void putParam(String key, String value) {
		params.put(key, value);
	}

	public static String getOpStation() {
		String opStation = "";
		// Concatenates the TradeSession device id, the mobile number, the Android release, the app
		// version name and the connection manager's device id.
		opStation += "" + TradeSession.getDeviceId(DzhApplication
				.getInstance().getApplicationContext()) + ",";
		opStation += getMobileNumber() + "";
		opStation += Build.VERSION.RELEASE + ",";
		opStation += ServerConnectionManager.getInstance().getVersionName()
				+ ",";
		opStation += ServerConnectionManager.getInstance().getDeviceId();
		return opStation;
	}

	public String buildSignedUrl() {
		Date dt = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("");
		String report_time = sdf.format(dt);
		sdf = new SimpleDateFormat("");
		String tm = sdf.format(dt);
		// Both strings come from the same Date, so they describe one instant. Only the first 16
		// characters of the hash are used, so a shorter hash would throw
		// StringIndexOutOfBoundsException.
		String aeskey = HashUtil.hash(report_time + tm);
		String content = this.toJson(params);
		// Pad the content with spaces to a multiple of 16 bytes
		int zl = content.getBytes().length % 16;
		// For example, 37 bytes gives zl = 5, so 11 spaces are added, making 48. Exactly 32 bytes
		// gives zl = 0 and no padding.
		if (zl > 0) {
			for (int i = 0; i < 16 - zl; i++) {
				content = content + " ";
			}
		}
		String secret = CryptoUtil.encrypt(aeskey.substring(0, 16), content);
		String url = "";
		try {
			// Both values are URL-encoded so that any reserved characters in them survive inside
			// the query string.
			url = this.baseUrl + "" + URLEncoder.encode(tm, "utf-8")
					+ "&secret=" + URLEncoder.encode(secret, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return url;
	}

	@Override
	protected boolean isServerError(int status, Object rawResponse) {
		switch (status) {
		}
		return false;
	}

	public String toJson(Map<String, String> params) {
		StringBuilder json = new StringBuilder();
		json.append("{");
		int i = 0;
		// HashMap iteration order is not fixed, so key order in the JSON may vary. The counter i
		// puts a comma only before the second and later entries.
		for (String k : params.keySet()) {
			if (i > 0)
				json.append(",");
			try {
				String t = "\"" + k + "\"";
				json.append(String.format("", t, params.get(k)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			i++;
		}

		json.append("}");
		return json.toString();
	}
}
