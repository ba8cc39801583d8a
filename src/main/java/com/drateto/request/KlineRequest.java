/*
 * Sends candlestick requests for a code to a /giservice path chosen by bar type, and parses the
 * reply with a time format that matches that type. The query carries a count of 300 or -300, plus
 * an optional begin_time or end_time taken from existsTime. The handler passes the parsed chart to
 * the callback.
 */
package com.drateto.request;

import android.text.TextUtils;

import com.drateto.quote.futures.ResponseParser;
import com.drateto.a.quote.error.ErrorInfo;
import com.drateto.core.response.ChartCallback;
import com.drateto.core.response.ChartData;
import com.drateto.tcp.ErrorReplyHandler;
import com.drateto.tcp.Packet;
import com.drateto.core.util.RequestSpec;

class KlineRequest extends BaseRequest {


    public void queryKline(final String code, String existsTime, String type, int count, final ChartCallback callback) {

        String timeFormat = null;
        RequestSpec httpRequest = new RequestSpec();
        httpRequest.setHost(code);
        // Day, week and month types use yyyyMMdd and minute types use yyyyMMddHHmm. Unrecognised
        // types report -4 when a callback exists and send nothing.
        switch (type) {
            case "dayk ":
                timeFormat = "yyyyMMdd";
                httpRequest.setPath("/giservice/dayk");
                break;
            case "weekk":
                timeFormat = "yyyyMMdd";
                httpRequest.setPath("/giservice/weekk");
                break;
            case "monthk":
                timeFormat = "yyyyMMdd";
                httpRequest.setPath("/giservice/monthk");
                break;
            case "m1":
                timeFormat = "yyyyMMddHHmm";
                httpRequest.setPath("/giservice/m1");
                break;
            case "m5":
                timeFormat = "yyyyMMddHHmm";
                httpRequest.setPath("/giservice/m5");
                break;
            case "m15":
                timeFormat = "yyyyMMddHHmm";
                httpRequest.setPath("/giservice/m15");
                break;
            case "m30":
                timeFormat = "yyyyMMddHHmm";
                httpRequest.setPath("/giservice/m30");
                break;
            case "m60":
                timeFormat = "yyyyMMddHHmm";
                httpRequest.setPath("/giservice/m60");
                break;
            case "m120":
                timeFormat = "yyyyMMddHHmm";
                httpRequest.setPath("/giservice/m120");
                break;
            default:
                if (callback != null) {
                    deliverError(callback, -4, "参数有误");
                }
                return;
        }
        String finalTimeFormat = timeFormat;
        ErrorReplyHandler handler = new ErrorReplyHandler() {
            @Override
            public void onResult(ErrorInfo info) {
                deliverResponse(callback, info);
            }

            @Override
            public void onPacket(Packet packet) {
                if (callback != null) {
                    ResponseParser parser = new ResponseParser();


                    String freshFormat = finalTimeFormat;
                    // Twelve-character minute formats are widened to yyyyMMddHHmmss before
                    // parsing; the eight-character date formats pass unchanged.
                    if (freshFormat.length() == "yyyyMMddHHmm".length()) {
                        freshFormat = "yyyyMMddHHmmss";
                    }

                    ChartData data = parser.parseKline(packet, freshFormat);
                    callback.onResult(data);
                }
            }
        };

        StringBuilder str = new StringBuilder();
        // With no existsTime, the query is count=-300 with no time bound.
        if (TextUtils.isEmpty(existsTime)) {
            str.append("count=").append("-300");
        } else if (existsTime.endsWith("#")) {
            existsTime = existsTime.replace("#", "");
            str.append("count=").append("300").append("&begin_time=");
            // Times longer than eight characters get a dash between the day and the rest. Unlike
            // the intraday query, no seconds are appended.
            if (existsTime.length() > 8) {
                String day = existsTime.substring(0, 8);
                String hhmmss = existsTime.substring(8, existsTime.length());
                str.append(day).append("-").append(hhmmss);
            } else {
                str.append(existsTime);
            }
        } else {
            // Without #, the same time is sent as end_time with count=-300.
            str.append("count=").append("-300").append("&end_time=");
            if (existsTime.length() > 8) {
                String day = existsTime.substring(0, 8);
                String hhmmss = existsTime.substring(8, existsTime.length());
                str.append(day).append("-").append(hhmmss);
            } else {
                str.append(existsTime);
            }
        }
        httpRequest.setQuery(str.toString());
        dispatchParams(httpRequest, handler);
    }

}
