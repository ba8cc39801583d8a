package com.drateto.core.util;

import android.text.TextUtils;

import com.drateto.core.DeviceInfo;
import com.drateto.market.AppInfo;

/**
 * A /giservice request as the loaders build it: the code (or codes) asked, the path and the query.
 * The site is the one of the code's market (the text after its last '.', "gi" → site "gf"), or of
 * the market given with setHostAndPrefix; the code goes out in the Symbol header, like the other
 * quote requests.
 */
public class RequestSpec {
    private String serverType;
    private String market;
    private String symbol;
    private String path;
    private String query;
    private String version = "v1";

    /** The code asked; its market names the site. */
    public RequestSpec setHost(String code) {
        this.symbol = code;
        this.market = code == null ? null : code.substring(code.lastIndexOf('.') + 1);
        this.serverType = AppInfo.getInstance().toLegacyCode(market);
        return this;
    }

    /** The codes asked (prefix) on the site of the given market (host). */
    public RequestSpec setHostAndPrefix(String prefix, String host) {
        this.symbol = prefix;
        this.market = host;
        this.serverType = AppInfo.getInstance().toLegacyCode(host);
        return this;
    }

    public RequestSpec setPath(String path) {
        this.path = path;
        return this;
    }

    public RequestSpec setQuery(String query) {
        this.query = query;
        return this;
    }

    public String getServerType() {
        return serverType;
    }

    public String getApi() {
        return TextUtils.isEmpty(query) ? path : path + "?" + query;
    }

    public String[][] getHeaders() {
        return new String[][]{{"Token", DeviceInfo.locationHeader}, {"Symbol", symbol}};
    }

    /**
     * The market asked ("gi"); it comes back with the reply (Packet.topic), where the gi parser
     * appends it to the codes.
     */
    public String getSessionToken() {
        return market;
    }

    public String getUserId() {
        return null;
    }

    public String getVersion() {
        return version;
    }
}
