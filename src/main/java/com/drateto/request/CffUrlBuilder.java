/*
 * Builds the request path and header pairs for a query against the CFF setting held by AppInfo.
 * Callers chain the setters, then call getApi for the path with its query string and getAuthParams
 * for the header pairs. Fields keep their values between calls, and getApi rewrites symbol in
 * place, so setSymbol must be called before getApi.
 */
package com.drateto.request;

import android.text.TextUtils;

import com.drateto.core.DeviceInfo;
import com.drateto.log.DebugLog;
import com.drateto.market.AppInfo;

public class CffUrlBuilder {
    private String path;
    private String symbol;

    private String select;
    private String order;
    private String begin;
    private String end;
    private String period;
    private final  String tag = CffUrlBuilder.class.getSimpleName();
    public CffUrlBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    /**
     * Builds "/" + setting + path + "/" + symbol + "?", then each non-empty parameter in the fixed
     * order begin, end, select, order, period, each followed by "&". Example: setting "x", path
     * "/dayk", symbol "A.cff" and only period "week" give "/x/dayk/A?period=week".
     */
    public String getApi() {
        StringBuilder sb = new StringBuilder();
        sb.append("/").append(AppInfo.getInstance().getCffSetting()).append(this.path);
        // The ".cff" text is removed wherever it occurs, and the field itself is overwritten, so
        // later calls see the stripped symbol.
        if (symbol.contains(".cff"))
            symbol = symbol.replace(".cff","");
        sb.append("/").append(symbol).append("?");
        if (!TextUtils.isEmpty(begin)) sb.append("begin=").append(begin).append("&");
        if (!TextUtils.isEmpty(end)) sb.append("end=").append(end).append("&");
        if (!TextUtils.isEmpty(select)) sb.append("select=").append(select).append("&");
        if (!TextUtils.isEmpty(order)) sb.append("order=").append(order).append("&");
        if (!TextUtils.isEmpty(period)) sb.append("period=").append(period).append("&");
        String str = sb.toString();
        // Only one character is cut. That is enough because every parameter ends in "&", and "?"
        // is last only when no parameter was added.
        if (str.endsWith("&") || str.endsWith("?")) str = str.substring(0,str.length() -1);
        DebugLog.logInfo(tag,"HttpParameterUtil:getApi: []= "+str);
        return str;
    }
    public CffUrlBuilder setSymbol(String symbol){
        this.symbol = symbol;
        return this;
    }
    /**
     * The Symbol header is always the fixed "getcff", not the builder's symbol. permis is the
     * setting upper-cased, and an empty or null setting is passed through unchanged.
     */
    public String[][] getAuthParams() {
        String permis = AppInfo.getInstance().getCffSetting();
        if (!TextUtils.isEmpty(permis)) permis = permis.toUpperCase();
        String [][] result = {{"Token",DeviceInfo.locationHeader},{"Symbol","getcff"},{"permis",permis}};
        return result;
    }

    public CffUrlBuilder setSelect(String select) {
        this.select = select;
        return this;
    }
    public CffUrlBuilder setBegin(String begin){
        this.begin = begin;
        return this;
    }
    public CffUrlBuilder setEnd(String end){
        this.end = end;
        return this;
    }
    public CffUrlBuilder setPeriod(String period){
        this.period = period;
        return this;
    }
    public CffUrlBuilder setOrder(String order){
        this.order = order;
        return this;
    }
}
