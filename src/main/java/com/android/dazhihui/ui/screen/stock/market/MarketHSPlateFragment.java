/*
 * Combines the three main index rows with the A-share rise and fall rankings. requestData sends
 * the index code packet first, then the parent's two ranking requests, and refresh resends both.
 * handleResponse takes the index reply itself before letting the parent route ranking replies by
 * request.
 */
package com.android.dazhihui.ui.screen.stock.market;

import com.android.dazhihui.net.PacketRequest;
import com.android.dazhihui.net.PacketResponse;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;

import java.util.Vector;

/**
 * Market tab "综合": the main indexes on top, then the A-share rise and fall rankings.
 */
public class MarketHSPlateFragment extends MarketHSFragment {

    private PacketRequest indexRequest;

    public MarketHSPlateFragment() {
        titles = new String[] { "涨幅榜", "跌幅榜" };
        indexNames = new String[] { "上证指数", "深证成指", "创业板指" };
    }

    @Override
    public void requestData() {
        Vector<String> codes = new Vector<String>();
        codes.add("SH000001");
        codes.add("SZ399001");
        codes.add("SZ399006");
        indexRequest = sendPacket(buildCodesPacket(codes));
        super.requestData();
    }

    /** Sends the index rows' request again with the rankings'. */
    @Override
    public void refresh() {
        // indexRequest stays null until requestData has run, so a refresh before then resends only
        // what exists.
        if (indexRequest != null) {
            sendRequest(indexRequest);
        }
        super.refresh();
    }

    @Override
    public void handleResponse(Request2 req, Response2 response) {
        if (req == indexRequest && response instanceof PacketResponse) {
            // The code titles.length (2 here) sits just past ranking sections 0 and 1, so the
            // index rows never land in a ranking list.
            handler.obtainMessage(titles.length, readRows(((PacketResponse) response).getPacket())).sendToTarget();
            onResponseHandled();
            return;
        }
        super.handleResponse(req, response);
    }
}
