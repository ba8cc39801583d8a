/*
 * Shows the three main A-share indexes. requestData packs INDEX_CODES into one code request and
 * registers it as the auto request with a 5000 ms period. handleResponse forwards only that
 * request's replies, as parsed rows.
 */
package com.android.dazhihui.ui.screen.stock.market;

import com.android.dazhihui.net.PacketRequest;
import com.android.dazhihui.net.PacketResponse;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;

import java.util.Vector;

/**
 * Market tab "指数": the main indexes (2990 action 107 by codes), refreshed every 5 s.
 */
public class MarketIndexFragment extends MarketBaseFragment {

    private static final String[] INDEX_CODES = { "SH000001", "SZ399001", "SZ399006" };
    private PacketRequest request;

    public MarketIndexFragment() {
        indexNames = new String[] { "上证指数", "深证成指", "创业板指" };
    }

    @Override
    public void requestData() {
        Vector<String> codes = new Vector<String>();
        for (String code : INDEX_CODES) {
            codes.add(code);
        }
        request = sendPacket(buildCodesPacket(codes));
        setAutoRequest(request);
        setAutoRequestPeriod(5000L);
    }

    @Override
    public void handleResponse(Request2 req, Response2 response) {
        if (req == request && response instanceof PacketResponse) {
            // The message code titles.length is one past every section index, so the handler can
            // tell index rows from section rows.
            handler.obtainMessage(titles.length, readRows(((PacketResponse) response).getPacket())).sendToTarget();
            onResponseHandled();
        }
    }
}
