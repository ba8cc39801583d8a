/*
 * Holds one parsed JSON object of per-market trading hours and turns its entries into
 * TradingSession objects on demand. Each session is cached by market code until parseTradingInfo
 * replaces the JSON. getTimeOffset uses a session to size the first after-trading period in
 * minutes.
 */
package com.drateto.core;

import com.drateto.log.DebugLog;
import com.drateto.core.util.ChartMath;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradingHours {

	private static JSONObject todayTradingInfo;
	private static Hashtable<String, TradingSession> sessionCache = new Hashtable<>();

	public static String toJsonString() {
		if (todayTradingInfo == null)
			return "";
		return todayTradingInfo.toString();
	}

	/**
	 * Malformed JSON throws before the assignment, so the previous data is kept. Sessions already
	 * cached by getSession are cleared once new data is parsed.
	 */
	public static boolean parseTradingInfo(String json) throws JSONException {
		todayTradingInfo = new JSONObject(json);
		sessionCache.clear();
		return true;
	}

	/**
	 * The current time in China as an HHMM number, e.g. 935 at 09:35.
	 */
	public static int getCurrentTime() {
		java.util.Calendar now = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT+08"));
		return now.get(java.util.Calendar.HOUR_OF_DAY) * 100 + now.get(java.util.Calendar.MINUTE);
	}

	public static int getTimeOffset() {
		int open = 0;
		int close = 0;
		// Uses "sh1006", falling back to "sh". With neither, or with a missing or zero first
		// after-trading bound, the result is 26.
		TradingSession session = getSession("sh1006");
		if (session == null)
			session = getSession("sh");
		if (session != null) {
			if (session.afterTrading != null && session.afterTrading.length > 0) {
				open = ChartMath.toInt(session.afterTrading[0][0]);
				close = ChartMath.toInt(session.afterTrading[0][1]);
			}
		}
		// Times are HHMM values; count the minutes of the first after-trading session
		if (open != 0 && close != 0) {
			// Each hour crossed adds 100 to an HHMM difference but only 60 minutes, hence 40 off
			// per hour: 1455 to 1505 gives 50 - 40 = 10. The +1 counts both end minutes, giving
			// 11.
			open = (close - open) - ((close / 100) - (open / 100)) * 40;
			open += 1;
		} else {
			open = 26;
		}
		return open;
	}

	public static TradingSession getSession(String market) {
		TradingSession timezone = null;
		try {
			// Hashtable rejects a null market with NullPointerException, caught below so null is
			// returned. Markets absent from the JSON return null uncached, so a later parse can
			// supply them.
			if (sessionCache.get(market) != null) {
				timezone = sessionCache.get(market);
			} else if (todayTradingInfo != null && todayTradingInfo.has(market)) {
				JSONObject tradingInfo = todayTradingInfo.optJSONObject(market);
				if (tradingInfo == null)
					return null;
				timezone = new TradingSession();
				timezone.code = market;
				// "sh1006" splits into market "sh" and name "1006". Codes shorter than two
				// characters make substring throw, so nothing is cached and null is returned.
				timezone.market = market.substring(0, 2);
				timezone.name = market.substring(2, market.length());
				timezone.power = ChartMath.toInt(tradingInfo.optString("power", "0"));
				timezone.floatValue = ChartMath.toInt(tradingInfo.optString("float", "0"));
				timezone.unit = ChartMath.toInt(tradingInfo.optString("unit", "0"));
				JSONArray tmpAry;
				if (tradingInfo.has("callAuction")) {
					// If the key holds a non-array, optJSONArray returns null and length() throws;
					// the outer catch then returns null without caching.
					tmpAry = tradingInfo.optJSONArray("callAuction");
					timezone.callAuction = new String[tmpAry.length()][2];
					try {
						for (int i = 0; i < tmpAry.length(); i++) {
							JSONObject o = tmpAry.getJSONObject(i);
							timezone.callAuction[i][0] = o.optString("open");
							timezone.callAuction[i][1] = o.optString("close");
						}
					} catch (Exception e) {
						// A bad row ends the loop but keeps the session; that row and later ones
						// stay null.
						DebugLog.logException(e);
					}
				}
				if (tradingInfo.has("timezone")) {
					tmpAry = tradingInfo.optJSONArray("timezone");
					timezone.timezone = new String[tmpAry.length()][2];
					try {
						for (int i = 0; i < tmpAry.length(); i++) {
							JSONObject o = tmpAry.getJSONObject(i);
							timezone.timezone[i][0] = o.optString("open");
							timezone.timezone[i][1] = o.optString("close");
						}
					} catch (Exception e) {
						DebugLog.logException(e);
					}
				}
				if (tradingInfo.has("afterTrading")) {
					tmpAry = tradingInfo.optJSONArray("afterTrading");
					timezone.afterTrading = new String[tmpAry.length()][2];
					try {
						for (int i = 0; i < tmpAry.length(); i++) {
							JSONObject o = tmpAry.getJSONObject(i);
							timezone.afterTrading[i][0] = o.optString("open");
							timezone.afterTrading[i][1] = o.optString("close");
						}
					} catch (Exception e) {
						DebugLog.logException(e);
					}
				}
				sessionCache.put(market, timezone);
			}
		} catch (Exception e) {
			timezone = null;
			DebugLog.logException(e);
		}
		return timezone;
	}

}
