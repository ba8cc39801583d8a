/*
 * Picks one trade server address at random from a JSON array in an app asset file, each entry an
 * object with string fields name, address and line.
 */
package com.android.dazhihui.util;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeServerSelector {

	public static String getTradeServer() {
		return getServerFromFile("tradeserver_list.txt");
	}

	public static String getServerFromFile(String fileName) {
		String data = CommonUtils.readAssetFile(fileName);
		String address = "";
		try {
			JSONArray jasonArray = new JSONArray(data);
			int length = jasonArray.length();
			String[] ipArr = new String[length];
			for (int i = 0; i < length; i++) {
				JSONObject obj = jasonArray.getJSONObject(i);
				// every entry must carry "name" and "line", otherwise parsing fails
				obj.getString("name");
				String addr = obj.getString("address");
				obj.getString("line");
				ipArr[i] = addr;
			}

			address = pickRandom(ipArr);
		} catch (JSONException e) {
			Functions.logException(e);
		}
		return address;
	}

	public static String pickRandom(String[] ipArr) {
		if (ipArr != null) {
			if (ipArr.length > 0) {
				int index = new Random().nextInt(ipArr.length);
				return ipArr[index];
			}
		}

		// An empty array ends here, so getServerFromFile returns null rather than an empty string
		// in that case.
		return null;
	}

}
