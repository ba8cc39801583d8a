/*
 * Sends the dispatch login through NetworkManager and waits until ServerConnectionManager holds
 * the server address and pending host. The ports are compared with the stub's constants, so the
 * login reply must name the dispatch and trade servers. Once the quote server is known, a
 * type-2939 packet carrying a stock code is sent with a listener that stores the response. The
 * packet is decoded into a StockVo whose name and previous close are checked.
 */
package com.android.dazhihui.core;

import static com.android.dazhihui.core.CoreTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.net.PacketRequest;
import com.android.dazhihui.net.PacketResponse;
import com.android.dazhihui.net.PacketWriter;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.RequestListener;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.model.stock.StockVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.ref.Reference;
import java.util.concurrent.atomic.AtomicReference;

/** The quote connection: the dispatch login names the quote and trade servers, then quote requests go there. */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class QuoteConnectionTest {

    @Test
    public void dispatchLoginSetsServersAndQuoteRequestIsDecoded() throws Exception {
        stubs.StandIns.start();
        final ServerConnectionManager scm = ServerConnectionManager.getInstance();
        scm.initialize(RuntimeEnvironment.getApplication());
        // Cleared so the wait sees the pending host set by this login's reply rather than a
        // leftover one.
        scm.setPendingHost(null);

        NetworkManager.getInstance().sendRequest(scm.buildLoginRequest());
        waitFor("dispatch login reply", () -> scm.getServerIp() != null && scm.getPendingHost() != null);
        assertEquals("127.0.0.1", scm.getServerIp());
        assertEquals(stubs.StandIns.DISPATCH_PORT, scm.getServerPort());
        assertEquals("127.0.0.1", scm.getPendingHost());
        // The pending id holds the trade server's port.
        assertEquals(stubs.StandIns.TRADE_PORT, scm.getPendingId());

        PacketWriter writer = new PacketWriter(2939);
        writer.writeString("SH000001");
        PacketRequest request = new PacketRequest(writer);
        // The AtomicReference hands the response from whichever thread calls the listener to the
        // polling lambda.
        final AtomicReference<Response2> reply = new AtomicReference<Response2>();
        // the request holds its listener weakly: this one is kept reachable until the answer came
        RequestListener listener = new RequestListener() {
            @Override
            public void handleResponse(Request2 r, Response2 response) {
                reply.set(response);
            }

            @Override
            public void handleTimeout(Request2 r) {
            }

            @Override
            public void netException(Request2 r, Exception e) {
            }
        };
        request.setListener(listener);
        NetworkManager.getInstance().sendRequest(request);
        waitFor("2939 reply", () -> reply.get() != null);
        // The fence keeps the listener strongly reachable up to this point, so the weak reference
        // cannot be cleared while the reply is awaited.
        Reference.reachabilityFence(listener);

        PacketResponse.Packet packet = ((PacketResponse) reply.get()).getPacket();
        assertEquals(2939, packet.type);
        StockVo stock = new StockVo("", "SH000001", 0, false);
        // decode2939 reports whether the packet body could be parsed into the stock's fields.
        assertTrue(stock.decode2939(packet.data));
        assertEquals("上证指数", stock.getName());
        // prevClose 3050.12 with 2 decimals
        assertEquals(305012, stock.getmData2939()[3]);
    }
}
