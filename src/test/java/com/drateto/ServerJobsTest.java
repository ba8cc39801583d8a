/*
 * Exercises ServerIpManager's address lists together with the account-info, quote, echo and ping
 * requests. Each test restores a session with a chosen server list and makes one request through
 * QuoteJobsTest.into. It then waits for the answer and checks either the response or the addresses
 * the manager now holds. DEAD is listed ahead of the working address to force the switch-over, and
 * it is pinged to get the failure code.
 */
package com.drateto;

import com.drateto.core.response.EchoResponse;
import com.drateto.core.response.ParsedResult;
import com.drateto.core.response.PingResult;
import com.drateto.core.response.QuoteResponse;
import com.drateto.core.tcp.ServerIpManager;
import com.drateto.request.AccountInfoRequest;
import com.drateto.request.EchoRequest;
import com.drateto.request.PingChecker;
import com.drateto.request.QuoteRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Server address lists, switching away from a dead server, echo and ping, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class ServerJobsTest {
    /**
     * Port 9 on the loopback address; the tests count on nothing answering there, so every request
     * to it fails.
     */
    static final String DEAD = "http://127.0.0.1:9";

    @Test
    public void serverListsComeFromTheServer() throws Exception {
        QuoteLibrarySession.restore(RuntimeEnvironment.getApplication(), "1", QuoteLibrarySession.serverList(QuoteLibrarySession.HTTP));
        AtomicReference<Object> box = new AtomicReference<>();
        new AccountInfoRequest().queryAccountInfo(QuoteJobsTest.into(box));
        ParsedResult lists = (ParsedResult) QuoteLibrarySession.await(box::get, 10000);
        // The reply maps each site to its addresses: "sh" holds the HTTP address and "tcpsh" the
        // push address.
        assertEquals("[" + QuoteLibrarySession.HTTP + "]", Arrays.toString(lists.addresses.get("sh")));
        assertEquals("[" + QuoteLibrarySession.PUSH + "]", Arrays.toString(lists.addresses.get("tcpsh")));
        // The lists from the reply are fed back into the manager. getServerIp then joins the
        // site's address with the path segment, giving HTTP + "/v3" for "sz".
        ServerIpManager.getInstance().restoreServerIps(ServerIpManager.getInstance().getAllServerIps(lists.addresses), false);
        assertEquals(QuoteLibrarySession.HTTP + "/v3", ServerIpManager.getInstance().getServerIp("sz", "v3"));
    }

    @Test
    public void deadServerIsDroppedAndTheRequestRetried() throws Exception {
        // The sh entry lists DEAD before the working address, so the first lookup picks DEAD, as
        // the next assert shows.
        QuoteLibrarySession.restore(RuntimeEnvironment.getApplication(), "1", QuoteLibrarySession.serverList(DEAD + "," + QuoteLibrarySession.HTTP));
        assertEquals(DEAD + "/v3", ServerIpManager.getInstance().getServerIp("sh", "v3"));
        AtomicReference<Object> box = new AtomicReference<>();
        new QuoteRequest().requestQuotes(new String[]{"600519.sh"}, null, null, QuoteJobsTest.into(box));
        // Fifteen seconds instead of ten leaves room for the failed connection before the retry on
        // the second address.
        Object r = QuoteLibrarySession.await(box::get, 15000);
        assertTrue(String.valueOf(r), r instanceof QuoteResponse);
        assertEquals("1701.20", ((QuoteResponse) r).items.get(0).currentPriceText);
        // After the failure DEAD is gone from the sh list, leaving only the working address.
        assertEquals("[" + QuoteLibrarySession.HTTP + "]", Arrays.toString(ServerIpManager.getInstance().serverIps.get("sh")));
    }

    @Test
    public void echoAndPing() throws Exception {
        QuoteLibrarySession.restore(RuntimeEnvironment.getApplication(), "1", QuoteLibrarySession.serverList(QuoteLibrarySession.HTTP));
        AtomicReference<Object> echo = new AtomicReference<>();
        // The echo is sent straight to the given base address, not to one chosen from the lists.
        new EchoRequest().queryEcho(QuoteLibrarySession.HTTP, QuoteJobsTest.into(echo));
        EchoResponse answer = (EchoResponse) QuoteLibrarySession.await(echo::get, 10000);
        assertEquals("600000", answer.info.symbol);
        assertEquals(15, answer.info.time.length());

        AtomicReference<Object> ping = new AtomicReference<>();
        new PingChecker().ping(QuoteLibrarySession.HTTP, QuoteJobsTest.into(ping));
        assertTrue(QuoteLibrarySession.await(ping::get, 10000) instanceof PingResult);
        AtomicReference<Object> dead = new AtomicReference<>();
        new PingChecker().ping(DEAD, QuoteJobsTest.into(dead));
        // A ping to DEAD ends in onError. into stores "code message", so the text before the first
        // space is the code, -1007.
        assertEquals("-1007", String.valueOf(QuoteLibrarySession.await(dead::get, 10000)).split(" ")[0]);
    }
}
