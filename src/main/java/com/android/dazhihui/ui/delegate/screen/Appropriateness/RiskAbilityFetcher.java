/*
 * Sends one trade query keyed by a menu id and relays its outcome to the listener set on the
 * returned ResultHolder. query checks the login state; sendRequest builds a single-packet
 * TradeRequest, records it as the current request and hands it to the NetworkManager singleton.
 * The three callbacks then pass one of three things to the holder's listener: a parsed QueryResult
 * with the raw response, a network exception, or a timeout.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import com.android.dazhihui.app.ActivityTracker;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.RequestListener;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.async.ResultHolder;

public class RiskAbilityFetcher implements RequestListener {
    /**
     * Latest request sent; callbacks carrying any other request are not forwarded.
     */
    private TradeRequest request;
    private ResultHolder<QueryResult> resultHolder = new ResultHolder<>();

    /**
     * Every call returns the same holder. Without a logged-in session nothing is sent, and its
     * listener hears nothing. Callbacks that arrive before a listener is attached are dropped.
     */
    public ResultHolder<QueryResult> query(String menuId) {
        if (!TradeSession.isLoggedIn()) {
            return resultHolder;
        }
        sendRequest(menuId, true);
        return resultHolder;
    }

    private void sendRequest(String menuId, boolean showProgress) {
        QueryResult queryResult = TradeSession.createQuery("22010").put("1026", menuId).put("2315", "0");
        queryResult.put("1800", "");
        Packet packet = new Packet(queryResult.build());
        Packet[] packets = new Packet[]{packet};
        this.request = new TradeRequest(packets);
        request.setListener(this);
        NetworkManager.getInstance().sendRequest(request);
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        Packet pdt = ((TradeResponse) response).getPacket();
        // Parsing goes ahead only when this check returns true; any failure toast is shown on the
        // activity the tracker reports as current.
        if (Packet.showFailToastIfNull(pdt, ActivityTracker.getInstance().getCurrentActivity())) {
            QueryResult res = QueryResult.parse(pdt.getData());
            // The parsed result is emitted before the raw response is forwarded, and neither
            // happens for a stale request.
            if (request == this.request && resultHolder.getListener() != null) {
                resultHolder.getListener().emit(res);
                resultHolder.getListener().handleResponse(request, response);
            }
        }
    }

    @Override
    public void netException(Request2 request, Exception e) {
        if (request == this.request && resultHolder.getListener() != null) {
            resultHolder.getListener().netException(request, e);
        }
    }

    @Override
    public void handleTimeout(Request2 request) {
        if (request == this.request && resultHolder.getListener() != null) {
            resultHolder.getListener().handleTimeout(request);
        }
    }
}
