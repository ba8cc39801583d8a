package com.android.dazhihui.ui.screen.stock.market;

import android.content.Intent;
import android.os.Bundle;

import com.android.dazhihui.net.PacketRequest;
import com.android.dazhihui.net.PacketResponse;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.model.stock.market.MarketHSListAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketListAdapter;
import com.android.dazhihui.ui.screen.stock.MarketListScreenActivity;

/**
 * Market tab "沪深": A-share rankings by 2990 action 25 (rise, fall, amount), one request per
 * list so each reply is routed by its request.
 */
public class MarketHSFragment extends MarketBaseFragment {

    /** Field mask of the ranking requests (the default summary fields). */
    protected static final int RANK_MASK = 536870912;
    /** Market byte of the A-share rankings. */
    protected static final int MARKET_HS = 1;

    protected PacketRequest[] requests;

    public MarketHSFragment() {
        titles = new String[] { "涨幅榜", "跌幅榜", "成交额" };
    }

    @Override
    protected MarketListAdapter createAdapter(int index) {
        return new MarketHSListAdapter(null, index == 2 ? 6 : 0, getActivity(), adapterListener, 0);
    }

    @Override
    public void requestData() {
        requests = new PacketRequest[titles.length];
        for (int i = 0; i < titles.length; i++) {
            requests[i] = sendPacket(buildRankPacket(RANK_MASK, marketOf(i), i == 1 ? 1 : 0, displayCount));
        }
    }

    /** "更多" of a ranking opens its full list, sorted the same way. */
    @Override
    public void openMoreList(int index) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("market_vo", new MarketVo(titles[index], false, false, marketOf(index)));
        bundle.putByte("SortType", (byte) (index == 1 ? 1 : 0));
        Intent intent = new Intent(getActivity(), MarketListScreenActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /** List byte of section index: 成交额 is the amount list (3, as 创业板's 成交额 asks), else the A shares. */
    protected int marketOf(int index) {
        return index == 2 ? 3 : MARKET_HS;
    }

    @Override
    public void handleResponse(Request2 req, Response2 response) {
        if (requests == null || !(response instanceof PacketResponse)) {
            return;
        }
        for (int i = 0; i < requests.length; i++) {
            if (req == requests[i]) {
                handler.obtainMessage(i, readRows(((PacketResponse) response).getPacket())).sendToTarget();
                onResponseHandled();
                return;
            }
        }
    }
}
