package com.android.dazhihui.ui.screen.stock.market;

import com.android.dazhihui.net.PacketRequest;
import com.android.dazhihui.net.PacketResponse;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.ui.model.stock.IndexItem;
import com.android.dazhihui.util.SanbanManager;

import java.util.List;
import java.util.Vector;

/**
 * Market tab "科创板" (STAR market): the board's indexes (from the board config, SanbanManager)
 * and its rankings (2990 on the STAR list), built like the A-share tab.
 */
public class MarketKCFragment extends MarketHSFragment {

    /** List of the STAR-market shares (the tree names none: a list number the tree does not use). */
    public static final int LIST_KC = 202;

    private PacketRequest indexRequest;

    public MarketKCFragment() {
        titles = new String[] { "涨幅榜", "跌幅榜", "成交额" };
    }

    @Override
    public void requestData() {
        super.requestData();
        requestIndexes();
    }

    /** Asks the board's indexes, once the board config names them. */
    private void requestIndexes() {
        List<IndexItem> items = SanbanManager.getInstance().getKcbIndexItems();
        Vector<String> codes = new Vector<String>();
        for (int i = 0; items != null && i < items.size(); i++) {
            codes.add(items.get(i).getIndexCode());
        }
        if (codes.size() > 0) {
            indexRequest = sendPacket(buildCodesPacket(codes));
        }
    }

    @Override
    protected int listOf(int index) {
        return LIST_KC;
    }

    @Override
    public void refresh() {
        super.refresh();
        if (indexRequest != null) {
            sendRequest(indexRequest);
        } else {
            requestIndexes();
        }
    }

    @Override
    public void handleResponse(Request2 req, Response2 response) {
        if (req == indexRequest && response instanceof PacketResponse) {
            handler.obtainMessage(titles.length, readRows(((PacketResponse) response).getPacket())).sendToTarget();
            onResponseHandled();
            return;
        }
        super.handleResponse(req, response);
    }
}
