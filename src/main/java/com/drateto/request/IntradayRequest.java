/*
 * Builds and dispatches intraday line requests to /giservice/line for a code, resuming from the
 * last cached bar when one exists. queryChart picks the query by chart type, and appendTimeRange
 * turns the cached last time into a begin_time. The reply handler parses the packet and either
 * returns the chart or asks again.
 */
package com.drateto.request;

import android.text.TextUtils;

import com.drateto.core.KlineBar;
import com.drateto.quote.futures.ResponseParser;
import com.drateto.a.quote.error.ErrorInfo;
import com.drateto.core.response.ChartCallback;
import com.drateto.core.response.ChartData;
import com.drateto.a.storage.ChartRouter;
import com.drateto.tcp.ErrorReplyHandler;
import com.drateto.tcp.Packet;
import com.drateto.core.util.RequestSpec;

class IntradayRequest extends BaseRequest {


    /**
     * The query always starts with prefix=0&. It adds start=2 and a begin_time only when the last
     * cached bar time is longer than eight characters. Example: eight date digits then 0930 give
     * begin_time=<digits>-093000, with 00 appended.
     */
    private void appendTimeRange(String code, RequestSpec httpRequest, String type) {
        StringBuilder str = new StringBuilder();
        str.append("prefix=0&");

        ChartData orignal = ChartRouter.getInstance().getChartData(code, type);
        if (orignal != null && orignal.bars != null && !orignal.bars.isEmpty()) {
            KlineBar last = orignal.bars.get(orignal.bars.size() - 1);
            if (last != null) {
                if (last.time != null && last.time.length() > 8) {
                    String day = last.time.substring(0, 8);
                    String hhmmss = last.time.substring(8, last.time.length());

                    str.append("start=2&begin_time=").append(day).append("-").append(hhmmss).append("00");
                }
            }
        }
        httpRequest.setQuery(str.toString());
    }

    public void queryChart(String code, final String type, final ChartCallback callback) {

        if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(type)) {

            final ErrorReplyHandler handler = new ErrorReplyHandler() {

                @Override
                public void onResult(ErrorInfo info) {
                    deliverResponse(callback, info);
                }

                @Override
                public void onPacket(Packet packet) {
                    if (callback != null) {
                        // Locks on the interned subject plus type, so replies for the same code
                        // and type are parsed one at a time.
                        synchronized ((packet.subject + type).intern()) {
                            ChartData temp = new ResponseParser().parseChart(packet, type);
                            if (temp == null) {
                                // A null parse triggers a fresh request for packet.subject with
                                // the same type and callback, with no retry limit.
                                queryChart(packet.subject, type, callback);
                            } else {
                                callback.onResult(temp);
                            }
                        }
                    }
                }
            };

            RequestSpec httpRequest = new RequestSpec();
            synchronized (code + type) {
                httpRequest.setHost(code);
                httpRequest.setPath("/giservice/line");

                // Five-day requests resume only when five-day bars are cached; otherwise they ask
                // for five days. Any other type is dispatched with no query set.
                switch (type) {
                    case "ChartTypeOneDay":
                        appendTimeRange(code, httpRequest, "ChartTypeOneDay");
                        break;
                    case "ChartTypeFiveDay":
                        ChartData orignal = ChartRouter.getInstance().getChartData(code, "ChartTypeFiveDay");
                        if (orignal != null && orignal.bars != null && !orignal.bars.isEmpty()) {
                            appendTimeRange(code, httpRequest, "ChartTypeFiveDay");
                        } else {
                            httpRequest.setQuery("prefix=0&days=5");
                        }
                        break;
                }
            }

            dispatchParams(httpRequest, handler);

        } else {
            // An empty code or type is reported as -4 when a callback exists, and nothing is sent.
            if (callback != null) {
                deliverError(callback, -4, "参数有误");
            }
        }
    }






}
