/*
 * Builds a /list/self query for one futures contract and sends it on the cff market's legacy code
 * with version "v1". The reply comes back through an ErrorReplyHandler: a packet is parsed into a
 * snapshot for the callback, and an error is forwarded as ErrorInfo.
 */
package com.drateto.core.request.stock;

import com.drateto.a.quote.error.ErrorInfo;
import com.drateto.core.response.ChartCallback;
import com.drateto.market.AppInfo;
import com.drateto.quote2.QuoteParserCff;
import com.drateto.request.BaseRequest;
import com.drateto.request.CffUrlBuilder;
import com.drateto.tcp.ErrorReplyHandler;
import com.drateto.tcp.Packet;

/**
 * Futures (cff) snapshot of one contract through /list/self, selecting the given fields (the
 * option field table when none are given), parsed by QuoteParserCff.parseSnapshot.
 */
public class StockTypeRequest extends BaseRequest {

    public void requestList(String symbol, final String[] fields, final ChartCallback callback) {
        ErrorReplyHandler handler = new ErrorReplyHandler() {
            @Override
            public void onPacket(Packet packet) {
                if (callback != null) {
                    // The same fields array that formed the select is handed to the parser, so the
                    // parsed columns match the requested ones; without fields, the parser gets
                    // null.
                    deliverResult(callback, new QuoteParserCff().parseSnapshot(packet.market, fields));
                }
            }

            @Override
            public void onResult(ErrorInfo error) {
                // Errors go to deliverResponse even when callback is null, unlike the packet path
                // above.
                deliverResponse(callback, error);
            }
        };
        CffUrlBuilder builder = new CffUrlBuilder().setPath("/list/self").setSymbol(symbol);
        // With null or empty fields, no select parameter is set at all.
        if (fields != null && fields.length > 0) {
            StringBuilder select = new StringBuilder();
            for (String field : fields) {
                // Joins with commas and no leading separator; for example, {"a","b"} becomes
                // "a,b".
                select.append(select.length() > 0 ? "," : "").append(field);
            }
            builder.setSelect(select.toString());
        }
        // The market name is converted through AppInfo before sending, and the path, auth
        // parameters and handler travel with it.
        sendWithVersion(AppInfo.getInstance().toLegacyCode("cff"), builder.getApi(), builder.getAuthParams(),
                handler, "v1");
    }
}
