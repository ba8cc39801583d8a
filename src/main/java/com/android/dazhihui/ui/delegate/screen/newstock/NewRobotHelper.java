/*
 * Runs one round trip of the check. start() builds the 18016 query from the trade session and
 * sends it through the host fragment with a progress dialog. The fragment passes every answer to
 * handleResponse, which matches it against the stored request. A successful answer becomes a
 * NewRobotEvent handed to the listener; a rejected packet or a failed answer ends the round
 * without calling the listener.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.util.Functions;

/**
 * 新股机器人 entry check (TradeMenuGpNew, MarginMenuMainFragmentNew): asks whether the robot's risk
 * agreement is signed (18016, the query twin of NewRobotRiskAgreementActivity's 18018) and tells
 * the listener: signed ("1863" = "1") opens the robot, otherwise the agreement page with the
 * answered text ("1208").
 */
public class NewRobotHelper extends NewStockHandler {

    /** The answer of the check. */
    public static class NewRobotEvent {
        public boolean agreed;
        public String content;
    }

    private final NewRobotListener listener;
    /**
     * The pending check: null before start() and again once its answer arrives, so only the first
     * answer to it is handled.
     */
    private TradeRequest request;

    public NewRobotHelper(DelegateBaseFragment fragment, NewRobotListener listener) {
        super(fragment);
        this.listener = listener;
    }

    @Override
    public void start() {
        // Without a trade login nothing is sent and the listener is never called.
        if (!TradeSession.isLoggedIn()) {
            return;
        }
        QueryResult query = TradeSession.createQuery("18016");
        this.request = new TradeRequest(new Packet[]{new Packet(query.build())});
        // Registering makes the fragment deliver this request's answer, which then reaches
        // handleResponse.
        this.fragment.registRequestListener(this.request);
        this.fragment.sendRequestWithDialog(this.request, true);
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        // The menu fragment hands over the answers to all of its requests, so an answer to any
        // other request is ignored.
        if (request != this.request || !(response instanceof TradeResponse)) {
            return;
        }
        this.request = null;
        Packet packet = ((TradeResponse) response).getPacket();
        if (!Packet.showFailToastIfNull(packet, this.fragment.getActivity())) {
            return;
        }
        QueryResult result = QueryResult.parse(packet.getData());
        if (!result.isSuccess()) {
            this.fragment.showMessage(result.getMessage());
            return;
        }
        NewRobotEvent event = new NewRobotEvent();
        // Signed needs at least one row with "1863" exactly "1"; an empty answer counts as not
        // signed.
        event.agreed = result.getRowCount() > 0 && "1".equals(result.getString(0, "1863"));
        event.content = Functions.nonNull(result.getString(0, "1208"));
        this.listener.onNewRobotEvent(event);
    }
}
