/*
 * Reads a JSON server list into a ParsedResult: "ver" becomes the version, and each key under
 * "quote" maps to its array of entries, whose "ip" strings are split into two address lists, one
 * stored under the key and one under "tcp" plus the key. The clients table is created empty and
 * not filled here.
 */
package com.drateto.quote2;

import android.text.TextUtils;

import com.drateto.core.response.ParsedResult;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuoteServerParser extends ParserStub{

	public static ParsedResult parseQuoteServers(String json, ConcurrentHashMap<String, String> mDataSource) throws JSONException {
		ParsedResult pr = new ParsedResult();
		pr.addresses = new Hashtable<String, String[]>();
		pr.clients = new Hashtable<>();
		// Null or empty JSON returns the empty tables with the version left unset.
		if ( !(json == null || json.equals("")) )
		{
			JSONObject obj = new JSONObject(json);
			String version = obj.optString("ver");
			pr.version = version;

			// getJSONObject and getJSONArray throw JSONException when "quote" or a key's value is
			// missing or of another type, and the exception reaches the caller.
			JSONObject quote = obj.getJSONObject("quote");
			Iterator<String> keys = quote.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				JSONArray list = quote.getJSONArray(key);
				List<String> ips = new ArrayList<String>();
				List<String> tcpIps = new ArrayList<String>();
				for (int i = 0; i < list.length(); i++) {
					JSONObject ip = list.getJSONObject(i);
					String ipStr = ip.optString("ip", "");
					// Entries with no "ip" or an empty one are skipped.
					if (!TextUtils.isEmpty(ipStr)){
						// An address containing "tcp" anywhere goes to the tcp list; all others go
						// to the plain list.
						if (ipStr.contains("tcp")) {
							tcpIps.add(ipStr);
						} else {
							ips.add(ipStr);
						}
					}
				}
				// Both arrays are stored for each key, even when empty, so a lookup under either
				// name finds an array rather than null.
				pr.addresses.put("tcp" + key, tcpIps.toArray(new String[tcpIps.size()]));
				pr.addresses.put(key, ips.toArray(new String[ips.size()]));
			}
		}
		return pr;
	}
}
