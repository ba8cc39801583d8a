/*
 * Shows the world's main indexes. requestData sends one code packet for the six codes in
 * INDEX_CODES and hands it to the auto request with a 5 s period. handleResponse then posts the
 * parsed rows of that request's replies to the handler.
 */
package com.android.dazhihui.ui.screen.stock.market;

import com.android.dazhihui.net.PacketRequest;
import com.android.dazhihui.net.PacketResponse;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;

import java.util.Vector;

/**
 * Market tab "全球": the world's main indexes (2990 action 107 by codes), refreshed every 5 s.
 */
public class MarketGlobalFragment extends MarketBaseFragment {

    /**
     * Kept in the same order as indexNames in the constructor, one name per code.
     */
    private static final String[] INDEX_CODES = { "SH000001", "SZ399001", "HKHSI", "USDJI", "USIXIC", "USSPX" };
    private PacketRequest request;

    public MarketGlobalFragment() {
        indexNames = new String[] { "上证指数", "深证成指", "恒生指数", "道琼斯", "纳斯达克", "标普500" };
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
            // The message code titles.length is one past the last section index, which keeps the
            // index rows apart from section messages.
            handler.obtainMessage(titles.length, readRows(((PacketResponse) response).getPacket())).sendToTarget();
            onResponseHandled();
        }
    }
}
