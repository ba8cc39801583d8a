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
 * Market tab "沪深": A-share rankings by 2990 on the A-share list (rise, fall, amount), one request per
 * list so each reply is routed by its request; the requests are sent again every 5 s while the page
 * is shown, as the 指数 page's are.
 */
public class MarketHSFragment extends MarketBaseFragment {

    /** Field mask of the ranking requests (the default summary fields). */
    protected static final int RANK_MASK = 536870912;
    /** Ranked figure of the rise and fall rankings: the change rate. */
    protected static final int MARKET_HS = 1;
    /** Period of the rankings' refresh, the 指数 page's auto request's. */
    protected static final long REFRESH_PERIOD = 5000L;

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
            requests[i] = sendPacket(buildRankPacket(listOf(i), RANK_MASK, marketOf(i), sortOf(i), displayCount));
        }
    }

    /** Sends the page's requests again. */
    @Override
    public void refresh() {
        for (int i = 0; requests != null && i < requests.length; i++) {
            sendRequest(requests[i]);
        }
    }

    /** While the page is shown, refresh() runs every REFRESH_PERIOD. */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refresh();
            handler.postDelayed(this, REFRESH_PERIOD);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        if (isVisible()) {
            restartRefresh();
        }
    }

    @Override
    public void restartRequests() {
        super.restartRequests();
        restartRefresh();
    }

    private void restartRefresh() {
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, REFRESH_PERIOD);
    }

    @Override
    public void stopRequests() {
        handler.removeCallbacks(refreshTask);
        super.stopRequests();
    }

    @Override
    public void onStop() {
        handler.removeCallbacks(refreshTask);
        super.onStop();
    }

    /** "更多" of a ranking opens its full list (the list, its ranked figure), sorted the same way. */
    @Override
    public void openMoreList(int index) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("market_vo", new MarketVo(titles[index], false, false, listOf(index)));
        bundle.putInt("sequenceID", marketOf(index));
        bundle.putByte("SortType", (byte) sortOf(index));
        Intent intent = new Intent(getActivity(), MarketListScreenActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /** Ranked figure of section index: 成交额 ranks the amount (3, as 创业板's 成交额 asks), else the change rate. */
    protected int marketOf(int index) {
        return index == 2 ? 3 : MARKET_HS;
    }

    /** Order of section index: 跌幅榜 smallest first (1), the others largest first (0). */
    protected int sortOf(int index) {
        return index == 1 ? 1 : 0;
    }

    /** The list section index ranks: the A shares. */
    protected int listOf(int index) {
        return LIST_HS;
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
