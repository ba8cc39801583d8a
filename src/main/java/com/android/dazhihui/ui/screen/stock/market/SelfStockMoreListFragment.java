/*
 * Lists the watchlist's stocks in one section, with listType picking the adapter's display mode.
 * requestData reads up to displayCount codes from SelfSelectedStockManager and sends them as one
 * code packet. handleResponse posts that reply's rows as section 0.
 */
package com.android.dazhihui.ui.screen.stock.market;

import com.android.dazhihui.net.PacketRequest;
import com.android.dazhihui.net.PacketResponse;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.market.MarketHSListAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketListAdapter;

import java.util.Vector;

/**
 * The "自选" page of the fund-flow screen: the watchlist's stocks (2990 by codes). listType is the
 * module's watchlist mode (101, 106 or 107, as in SelfSelectedStockScreen): 101 shows the change
 * rate beside the price, 106 and 107 the net fund flow.
 */
public class SelfStockMoreListFragment extends MarketBaseFragment {

    public int listType = 101;

    private PacketRequest request;

    public SelfStockMoreListFragment() {
        titles = new String[] { "自选股" };
        displayCount = 50;
    }

    @Override
    protected MarketListAdapter createAdapter(int index) {
        // listType 101 gives mode 0, while 106, 107 or any other value gives mode 2.
        return new MarketHSListAdapter(null, listType == 101 ? 0 : 2, getActivity(), adapterListener, 0);
    }

    @Override
    public void requestData() {
        SelfSelectedStockManager manager = SelfSelectedStockManager.getInstance();
        int size = manager.getSelfStockVectorSize();
        // An empty watchlist sends nothing and leaves request untouched.
        if (size == 0) {
            return;
        }
        // The end position is capped at displayCount. With 80 stocks and displayCount 50,
        // positions 0 to 49 are asked; with 12 stocks, positions 0 to 11.
        Vector<String> codes = manager.getSelfStockCodeVector(0, Math.min(size, displayCount) - 1);
        request = sendPacket(buildCodesPacket(codes));
    }

    @Override
    public void refresh() {
        // Goes through loadData(false) rather than resending request, which holds the codes read
        // at the last requestData.
        loadData(false);
    }

    @Override
    public void handleResponse(Request2 req, Response2 response) {
        if (req == request && response instanceof PacketResponse) {
            handler.obtainMessage(0, readRows(((PacketResponse) response).getPacket())).sendToTarget();
            onResponseHandled();
        }
    }
}
