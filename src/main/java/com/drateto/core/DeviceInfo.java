/*
 * Static holder for client and device details: package and version, build brand and model, a
 * device key, network timeouts and optional location values. initDeviceInfo fills the package,
 * build and identifier fields from ServerIpManager.context, so that context must be set first.
 * buildLocationParams turns the four location fields into a query string. All fields are public,
 * static and mutable.
 */
package com.drateto.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.drateto.log.DebugLog;
import com.drateto.market.AppInfo;
import com.drateto.a.storage.AppSettings;
import com.drateto.core.tcp.ServerIpManager;

public class DeviceInfo {

	public static String userToken = "";
	public static String locationHeader = "";
	public static String accountId = "";
	public static String sessionKey = "";
	public static String platform = "AndroidPhone";
	public static String packageName = "";
	public static String versionName = "";
	public static String versionCode = "";
	public static String brand = "";
	public static String model = "";
	public static String osVersion = "";
	public static String deviceKey = "";
	public static String deviceId = "";
	public static String macAddress = "";
	public static String sdkVersion = "2.5.15";
	public static int connectTimeout = 10000;
	public static int readTimeout = 10000;
	public static int retryDelay = 2000;
	public static boolean debugMode = false;
	public static String ip = null;
	public static String location = null;
	public static String carrier = null;
	public static String gps = null;
	public static int lastError = 0;
	public static Bundle extras = new Bundle();

	/**
	 * Reads AppInfo's getLevel value; the static userToken field is not consulted.
	 */
	public static String getUserToken() {
		return AppInfo.getInstance().getLevel();
	}

	public static String buildLocationParams() {
		String result = null;
		// Returns null when ip, location, carrier and gps are all null or empty. Otherwise every
		// key appears, with null written as empty: carrier "x" alone gives
		// "ip=&location=&carrier=x&gps=".
		if (!TextUtils.isEmpty(ip) || !TextUtils.isEmpty(location) || !TextUtils.isEmpty(carrier) || !TextUtils.isEmpty(gps)) {
			StringBuilder builder = new StringBuilder();
			builder.append("ip=").append(ip == null ? "" : ip).append("&location=").append(location == null ? "" : location).append("&carrier=").append(carrier == null ? "" : carrier).append("&gps=").append(gps == null ? "" : gps);
			result = builder.toString();
		}
		return result;
	}

	public static void initDeviceInfo() {
		try {
			// A null context throws here. The catch logs it and skips the version bookkeeping, but
			// the Build and identifier steps below still run.
			PackageInfo packageInfo = ServerIpManager.context.getPackageManager().getPackageInfo(ServerIpManager.context.getPackageName(), 0);
			packageName = packageInfo.packageName;
			versionName = packageInfo.versionName;
			versionCode = Integer.toString(packageInfo.versionCode);
			String savedVersion = AppSettings.getInstance().getAppVersion();
			String savedSdk = AppSettings.getInstance().getSdkVersion();
			// Clears the saved token time when no version was stored, the app version changed, or
			// the stored SDK version differs. Both current versions are then saved.
			if (TextUtils.isEmpty(savedVersion) || !savedVersion.equals(versionName) || !sdkVersion.equals(savedSdk)) {
				AppSettings.getInstance().clearTokenTime();
			}
			AppSettings.getInstance().setAppVersion(versionName);
			AppSettings.getInstance().setSdkVersion(sdkVersion);
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		brand = Build.BRAND;
		model = Build.MODEL;
		osVersion = Build.VERSION.RELEASE;
		String androidId = null;
		try {
			androidId = ServerIpManager.context == null ? null : Settings.Secure.getString(ServerIpManager.context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			androidId = "";
			DebugLog.logException(e);
		}
		if (androidId == null) {
			androidId = "";
		}
		try {
			TelephonyManager tm = ServerIpManager.context == null ? null : (TelephonyManager) ServerIpManager.context.getSystemService(Context.TELEPHONY_SERVICE);
			// An exception sets deviceId to empty and skips the MAC fallback. Only a null result,
			// or a null context, reaches it.
			deviceId = tm != null ? tm.getDeviceId() : null;
		} catch (Exception e) {
			deviceId = "";
		}
		if (deviceId == null) {
			// Fall back to the Wi-Fi MAC address when no device id is available
			try {
				deviceId = ((WifiManager) ServerIpManager.context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
			} catch (Exception e) {
				deviceId = "";
			}
			if (deviceId == null) {
				deviceId = "";
			}
		}
		// Joined without separators, e.g. ANDROID_ID "a1", serial "S9" and an empty deviceId give
		// "a1S9"; androidId and deviceId are non-null here.
		deviceKey = androidId + Build.SERIAL + deviceId;
	}
}
