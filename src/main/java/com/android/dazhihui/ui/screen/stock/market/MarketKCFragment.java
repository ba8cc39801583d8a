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
 * and its rankings, built like the A-share tab.
 */
public class MarketKCFragment extends MarketHSFragment {

    private PacketRequest indexRequest;

    public MarketKCFragment() {
        titles = new String[] { "涨幅榜", "跌幅榜", "成交额" };
    }

    @Override
    public void requestData() {
        super.requestData();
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
    public void handleResponse(Request2 req, Response2 response) {
        if (req == indexRequest && response instanceof PacketResponse) {
            handler.obtainMessage(titles.length, readRows(((PacketResponse) response).getPacket())).sendToTarget();
            onResponseHandled();
            return;
        }
        super.handleResponse(req, response);
    }
}
