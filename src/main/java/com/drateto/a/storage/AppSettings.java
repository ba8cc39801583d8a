/*
 * Lazily created singleton that reads and writes app settings through Preference, opening a new
 * store on ServerIpManager.context for each call. Most settings live in a store named after their
 * own key, while SdkVersion and AppVersion share the Version store. Getters return a fixed default
 * when nothing is stored. setIsc also refreshes AppInfo and posts events to NetworkManager and
 * PushRouter subscribers, and setTokenStatus blanks two cached values when the status is true.
 */
package com.drateto.a.storage;

import android.text.TextUtils;

import com.drateto.a.eventbus.EventBus;
import com.drateto.log.DebugLog;
import com.drateto.market.AppInfo;
import com.drateto.tcp.NetworkManager;
import com.drateto.tcp.PushRouter;
import com.drateto.core.tcp.ServerIpManager;
import com.drateto.core.util.Preference;

public class AppSettings {
	private static volatile AppSettings instance = null;
	private final String tag = AppSettings.class.getSimpleName();
	private AppSettings() {
	}

	public static AppSettings getInstance() {
		if (instance == null) {
			synchronized (AppSettings.class) {
				if (instance == null) {
					instance = new AppSettings();
				}
			}
		}
		return instance;
	}

	public void setAppServerVersion(String version) {
		// A null or empty version is ignored, so the previously stored value stays in place.
		if (!TextUtils.isEmpty(version)) {
			Preference preference = new Preference(ServerIpManager.context, "AppServerVersion");
			preference.put("AppServerVersion", version);
		}
	}

	public String getAppServerVersion() {
		Preference preference = new Preference(ServerIpManager.context, "AppServerVersion");
		return preference.get("AppServerVersion", "");
	}

	public void setAllServerIp(String allServerIp) {
		DebugLog.logErrorTag(tag, "putAllServerIp: [context, ipsquote===]" + "=" + allServerIp);
		Preference preference = new Preference(ServerIpManager.context, "All_ServerIP");
		preference.put("All_ServerIP", allServerIp);
	}

	public String getAllServerIp() {
		Preference preference = new Preference(ServerIpManager.context, "All_ServerIP");
		return preference.get("All_ServerIP", "");
	}

	public String getAuth() {
		Preference preference = new Preference(ServerIpManager.context, "auth");
		return preference.get("auth", "");
	}

	public String getAllMarketInfo() {
		Preference preference = new Preference(ServerIpManager.context, "All_MarketInfo");
		return preference.get("All_MarketInfo", "");
	}

	/**
	 * clear empties the whole tokentime store, so getTokenTime returns its default afterwards.
	 */
	public void clearTokenTime() {
		Preference preference = new Preference(ServerIpManager.context, "tokentime");
		preference.clear();
	}

	public void clearCodesTime() {
		Preference preference = new Preference(ServerIpManager.context, "codesTime");
		preference.clear();
	}

	public String getAllHkParticipant() {
		Preference preference = new Preference(ServerIpManager.context, "All_HK_Participant");
		return preference.get("All_HK_Participant", "");
	}

	public String getTokenTime() {
		Preference preference = new Preference(ServerIpManager.context, "tokentime");
		return preference.get("tokentime", "20160101 000000");
	}

	public void setAuth(String auth) {
		Preference preference = new Preference(ServerIpManager.context, "auth");
		preference.put("auth", auth);
	}

	public void setIsc(String isc) {
		// Null or empty input is treated as y, which is also what getIsc returns when nothing is
		// stored.
		if (TextUtils.isEmpty(isc)) isc = "y";
		String oldIsc = getIsc();
		// An unchanged value returns early with no refresh and no events. For example,
		// setIsc(null) on an empty store compares y with y and does nothing.
		if (oldIsc.equals(isc)) return;
		Preference preference = new Preference(ServerIpManager.context, "isc");
		preference.put("isc", isc);
		//need refresh
		AppInfo.getInstance().refresh();
		// NetworkManager subscribers receive china for y and other for any other value. PushRouter
		// subscribers receive the previous value, not the new one.
		if ("y".equals(isc)) {
			EventBus.getDefault().post("china", NetworkManager.class);
		} else {
			EventBus.getDefault().post("other", NetworkManager.class);
		}
		EventBus.getDefault().post(oldIsc, PushRouter.class);
	}

	public String getIsc() {
		Preference preference = new Preference(ServerIpManager.context, "isc");
		return preference.get("isc", "y");
	}

	public String getToken() {
		Preference preference = new Preference(ServerIpManager.context, "Token");
		return preference.get("Token", "");
	}

	public String getSdkVersion() {
		Preference preference1 = new Preference(ServerIpManager.context, "Version");
		return preference1.get("SdkVersion", "");
	}

	public void setSdkVersion(String sdkVersion) {
		Preference preference = new Preference(ServerIpManager.context, "Version");
		preference.put("SdkVersion", sdkVersion);
	}

	public String getAppVersion() {
		Preference preference2 = new Preference(ServerIpManager.context, "Version");
		return preference2.get("AppVersion", "");
	}

	public void setAppVersion(String appVersion) {
		if (!TextUtils.isEmpty(appVersion)) {
			Preference preference = new Preference(ServerIpManager.context, "Version");
			preference.put("AppVersion", appVersion);
		}
	}

	public void setHktCodesVersion(String hkCodesVersion) {
		// Only null is skipped; an empty string is stored, which is how setTokenStatus blanks this
		// value.
		if (hkCodesVersion != null) {
			Preference preference = new Preference(ServerIpManager.context, "HktCodesVersion");
			preference.put("HktCodesVersion", hkCodesVersion);
		}
	}


	public void setTokenStatus(boolean status) {
		Preference preference = new Preference(ServerIpManager.context, "TokenStatus");
		preference.put("TokenStatus", status);
		// A true status stores empty strings for HktCodesVersion and HkPriceInfo; false only
		// records the flag.
		if (status) {
			setHktCodesVersion("");
			setHkPriceInfo("");
		}
	}

	public void setHkPriceInfo(String value) {
		Preference preference = new Preference(ServerIpManager.context, "HkPriceInfo");
		preference.put("HkPriceInfo", value);
	}
}
