/*
 * Request state is shared across threads under three locks. waitingQuoteRequests guards itself.
 * The tradeQueue lock also guards tradeSocket, and tradeWaiting has its own lock. The usual order
 * is: register the context, send the dispatch login, call resumeConnection once the quote address
 * is known so parked requests go out, then onPostLogin to start the heartbeat. disconnect undoes
 * all of this. Quote session ids come from 2925 replies through record, startSession zeroes them,
 * and results always travel as Messages sent through the request itself.
 */
package com.android.dazhihui.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.net.BaseRequest;
import com.android.dazhihui.net.HttpRequest;
import com.android.dazhihui.net.PacketReader;
import com.android.dazhihui.net.PacketRequest;
import com.android.dazhihui.net.PacketResponse;
import com.android.dazhihui.net.RawResponse;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.StringRequest;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.network.conn.ResponseHandler;
import com.android.dazhihui.network.conn.SocketConnection;
import com.android.dazhihui.ui.delegate.model.Packet;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The app's one connection hub. sendRequest routes a request by its kind:
 * <ul>
 * <li>PacketRequest: quote server ('{' frames). A request carrying the dispatch host list as user
 * data (ServerConnectionManager.buildLoginRequest) goes to every dispatch host; the first host
 * that answers is taken. Other packet requests go to the quote server the login reply named
 * (ServerConnectionManager.getServerIp/getServerPort), one socket per request (NetworkConnection);
 * until that address is known, or while paused, they wait and resumeConnection sends them.</li>
 * <li>TradeRequest: the trade server ServerConnectionManager.getPendingHost():getPendingId(),
 * over one kept socket; replies are decoded by Packet.decodePackets and handed to the request
 * with the same sequence id, else to the oldest request still waiting.</li>
 * <li>StringRequest: HTTP GET of getText() (HttpRequest: its headers, and a POST of its
 * entity when it has one); the body arrives as a RawResponse.</li>
 * </ul>
 * Results reach the request's listener through BaseRequest's handler: what 2 = response,
 * 1 = network error, 0 = timeout.
 */
public class NetworkManager {
    /**
     * Exposed through getDefaultTimeout. The sends here arm timeouts from each request's own
     * getTimeout.
     */
    private static final long DEFAULT_TIMEOUT = 20000L;
    /**
     * Used both as the interval between heartbeat checks and as the minimum idle time since the
     * last send before a ping goes out.
     */
    private static final long HEARTBEAT_PERIOD = 30000L;

    /** Told when the quote connection is (re)established, e.g. when the dispatch login is done. */
    public interface LifecycleListener {
        void onStateChanged();
    }

    /** Told whether switching the trade connection to a new host worked. */
    public interface ConnectionListener {
        void onSwitchSuccess();

        void onSwitchFailed();
    }

    /** Asked to refresh its data when the quote connection comes back. */
    public interface ResponseListener {
        void onRefreshRequest(boolean refresh);
    }

    /**
     * The JVM initialises the holder class once, on the first getInstance call, so exactly one
     * manager is built without explicit locking.
     */
    private static class InstanceHolder {
        private static final NetworkManager INSTANCE = new NetworkManager();
    }

    public static NetworkManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static long getDefaultTimeout() {
        return DEFAULT_TIMEOUT;
    }

    /**
     * Keeps the context (for later connections) and the quote socket, so that disconnect can
     * close it.
     */
    public static void register(Context context, SocketConnection socket) {
        // The context is set only once, preferring the application context. Every call adds its
        // socket, and disconnect closes and clears all of them.
        NetworkManager manager = getInstance();
        if (context != null && manager.context == null) {
            manager.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        synchronized (manager.quoteSockets) {
            manager.quoteSockets.add(socket);
        }
    }

    /**
     * May stay null until getContext fills it from DzhApplication.
     */
    private Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService httpExecutor = Executors.newCachedThreadPool(new java.util.concurrent.ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "http");
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * 0 means no session yet. record sets these ids from 2925 replies, and the heartbeat pings
     * only while marketSessionId is non-zero.
     */
    private long marketSessionId = 0L;
    private long szMarketSessionId = 0L;
    /**
     * Milliseconds sendPacket waits before opening a quote connection. 0 opens it at once.
     */
    private long delay = 0L;
    /**
     * While true, quote requests are parked and heartbeats are skipped. Clearing the flag alone
     * does not send the parked requests.
     */
    private boolean paused = false;
    /**
     * When false, ensureTradeSocket rebuilds the trade socket even for an unchanged host.
     */
    private boolean enabled = true;
    /**
     * Set by markSent and compared against by the heartbeat.
     */
    private long lastSendTime;
    private long lastReceiveTime;
    private boolean heartbeatRunning;

    /**
     * Quote requests parked until the server address is known or pausing ends, guarded by locking
     * the list itself.
     */
    private final List<PacketRequest> waitingQuoteRequests = new ArrayList<PacketRequest>();
    private final List<SocketConnection> quoteSockets = new ArrayList<SocketConnection>();
    private final List<LifecycleListener> lifecycleListeners = new CopyOnWriteArrayList<LifecycleListener>();
    private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<ConnectionListener>();

    /**
     * Read and replaced only under the tradeQueue lock, so a callback from a replaced socket can
     * tell it is stale.
     */
    private SocketConnection tradeSocket;
    private String tradeHost;
    private int tradePort;
    /**
     * Requests already written, in write order, each waiting for its replies. The first entry
     * takes any reply whose sequence id matches no other request.
     */
    private final LinkedList<TradeRequest> tradeWaiting = new LinkedList<TradeRequest>();
    /**
     * Requests accepted while the socket is still connecting, flushed in order when it reports
     * CONNECTED.
     */
    private final LinkedList<TradeRequest> tradeQueue = new LinkedList<TradeRequest>();

    private NetworkManager() {
    }

    private Context getContext() {
        if (context == null && DzhApplication.getInstance() != null) {
            context = DzhApplication.getInstance().getApplicationContext();
        }
        return context;
    }

    // ------------------------------------------------------------------ sending

    public void sendRequest(Request2 request) {
        // A request that is none of the three kinds gets no result message at all.
        if (request == null) {
            return;
        }
        if (request instanceof TradeRequest) {
            sendTrade((TradeRequest) request);
        } else if (request instanceof PacketRequest) {
            sendPacket((PacketRequest) request);
        } else if (request instanceof StringRequest) {
            sendHttp((StringRequest) request);
        }
    }

    private void sendPacket(final PacketRequest request) {
        Object userData = request.getUserData();
        // A request counts as a dispatch login when its user data is a non-empty list whose first
        // element is a HostEntry. Only that first element is checked.
        if (userData instanceof List && !((List) userData).isEmpty()
                && ((List) userData).get(0) instanceof ServerConnectionManager.HostEntry) {
            sendToDispatchHosts(request, (List<ServerConnectionManager.HostEntry>) userData);
            return;
        }
        String ip = ServerConnectionManager.getInstance().getServerIp();
        synchronized (waitingQuoteRequests) {
            // A request is parked once even if sent again. resumeConnection sends the parked
            // requests, and it is the only place that does.
            if (ip == null || paused) {
                if (!waitingQuoteRequests.contains(request)) {
                    waitingQuoteRequests.add(request);
                }
                return;
            }
        }
        // The delayed open runs on the main thread, and it reads the server address again at that
        // moment, not at the time of this check.
        if (delay > 0L) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openQuoteConnection(request);
                }
            }, delay);
        } else {
            openQuoteConnection(request);
        }
    }

    private void openQuoteConnection(PacketRequest request) {
        ServerConnectionManager scm = ServerConnectionManager.getInstance();
        request.setStarted(true);
        NetworkConnection connection = new NetworkConnection(getContext(), scm.getServerIp(), scm.getServerPort());
        connection.setRequest(request);
        connection.start();
    }

    /**
     * The login packet goes to every dispatch host at once; only the first host to answer is
     * taken, the later answers are dropped.
     */
    private void sendToDispatchHosts(PacketRequest request, List<ServerConnectionManager.HostEntry> hosts) {
        // One flag is shared by every host's connection, and compareAndSet succeeds only once, so
        // exactly one connection's accept returns true.
        final AtomicBoolean answered = new AtomicBoolean(false);
        request.setKeepPackets(true);
        request.setStarted(true);
        boolean started = false;
        for (ServerConnectionManager.HostEntry entry : hosts) {
            if (entry == null || !entry.enabled || entry.host == null) {
                continue;
            }
            // The split is at the last colon: an entry "abc:8000" gives host "abc" and port 8000.
            // Entries with no colon, a colon first (":8000") or a non-numeric port are skipped.
            int colon = entry.host.lastIndexOf(':');
            if (colon <= 0) {
                continue;
            }
            String host = entry.host.substring(0, colon).trim();
            int port;
            try {
                port = Integer.parseInt(entry.host.substring(colon + 1).trim());
            } catch (NumberFormatException e) {
                continue;
            }
            NetworkConnection connection = new NetworkConnection(getContext(), host, port);
            connection.setCallback(new NetworkConnection.ResultCallback() {
                @Override
                public boolean accept(String host, int port) {
                    return answered.compareAndSet(false, true);
                }
            });
            connection.setRequest(request);
            connection.start();
            started = true;
        }
        // If no entry was usable, the listener gets a network error instead of waiting for a
        // timeout.
        if (!started) {
            failRequest(request, new IOException("no dispatch host"));
        }
    }

    private void sendHttp(final StringRequest request) {
        final String url = request.getText();
        request.setStarted(true);
        // The timeout is armed before the call starts. The result message is sent later whether or
        // not the timeout has already fired.
        Message timeout = Message.obtain();
        timeout.what = 0;
        request.sendDelayed(timeout, request.getTimeout());
        httpExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Message message = Message.obtain();
                // This runs on a daemon pool thread. Any exception, including a non-2xx status,
                // becomes a what=1 message carrying the exception.
                try {
                    byte[] body = httpCall(url, request);
                    lastReceiveTime = System.currentTimeMillis();
                    message.what = 2;
                    message.obj = new RawResponse(body);
                } catch (Exception e) {
                    message.what = 1;
                    message.obj = e;
                }
                request.send(message);
            }
        });
    }

    private byte[] httpCall(String url, StringRequest request) throws IOException {
        if (url == null || url.length() == 0) {
            throw new IOException("no url");
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // The same milliseconds apply separately to connecting and to each read, so a call with a
        // 20000 ms timeout can take well over 20 s in total.
        int timeout = (int) request.getTimeout();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        try {
            HttpEntity entity = null;
            // Headers and a body are possible only with HttpRequest. A plain StringRequest is
            // always a bare GET.
            if (request instanceof HttpRequest) {
                HttpRequest httpRequest = (HttpRequest) request;
                for (Map.Entry<String, String> header : httpRequest.getHeaders().entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
                entity = httpRequest.getEntity();
            }
            // Having an entity turns the call into a POST, with the entity's content type when it
            // has one.
            if (entity != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                if (entity.getContentType() != null) {
                    conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
                }
                OutputStream out = conn.getOutputStream();
                entity.writeTo(out);
                out.close();
            }
            int code = conn.getResponseCode();
            // For example, 304 or 404 throws before the body is read.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toByteArray();
        } finally {
            // Runs on success and on every failure, so no connection is left open.
            conn.disconnect();
        }
    }

    // ------------------------------------------------------------------ trade connection

    private void sendTrade(TradeRequest request) {
        request.setStarted(true);
        SocketConnection socket;
        // The socket check and the queueing happen under one lock, so a request cannot be queued
        // after the CONNECTED flush has already emptied the queue.
        synchronized (tradeQueue) {
            ensureTradeSocket();
            socket = tradeSocket;
            // No pending host or port means no socket, so the request fails at once.
            if (socket == null) {
                failRequest(request, new IOException("no trade server"));
                return;
            }
            if (!socket.isConnected()) {
                tradeQueue.add(request);
                return;
            }
        }
        // Written outside the lock, so socket I/O does not block other trade calls.
        writeTrade(socket, request);
    }

    private void writeTrade(SocketConnection socket, TradeRequest request) {
        // encode resets the pending count. The request joins tradeWaiting before the bytes leave,
        // so even a very fast reply finds it.
        byte[] data = request.encode();
        synchronized (tradeWaiting) {
            tradeWaiting.add(request);
        }
        markSent(request);
        socket.send(data);
        Message timeout = Message.obtain();
        timeout.what = 0;
        // Every write arms its own timeout, including requests flushed from the queue.
        request.sendDelayed(timeout, request.getTimeout());
    }

    /** Opens the trade socket to the pending host when there is none or the host changed. */
    private void ensureTradeSocket() {
        ServerConnectionManager scm = ServerConnectionManager.getInstance();
        String host = scm.getPendingHost();
        int port = scm.getPendingId();
        if (host == null || port <= 0) {
            return;
        }
        // The socket is reused only when it exists, sending is enabled, the host and port are
        // unchanged and it is not closed. Anything else rebuilds it.
        if (tradeSocket != null && enabled && host.equals(tradeHost) && port == tradePort
                && tradeSocket.getState() != SocketConnection.STATE_CLOSED) {
            return;
        }
        // It is a switch only when an earlier host existed and differs. On a first connect or a
        // rebuild to the same host, requests already written stay waiting.
        final boolean switching = tradeHost != null && !(host.equals(tradeHost) && port == tradePort);
        // Callbacks from the old socket then see that tradeSocket is no longer that socket, so
        // onTradeSocketLost ignores them.
        closeTradeSocket();
        if (switching) {
            List<TradeRequest> stale;
            synchronized (tradeWaiting) {
                stale = new ArrayList<TradeRequest>(tradeWaiting);
                tradeWaiting.clear();
            }
            for (TradeRequest r : stale) {
                failRequest(r, new IOException("trade server changed"));
            }
        }
        // Drops half-read bytes so fragments from the old stream are not joined to the new one.
        Packet.clearPendingBytes();
        tradeHost = host;
        tradePort = port;
        enabled = true;
        final SocketConnection socket = new SocketConnection(host, port);
        socket.setResponseHandler(new ResponseHandler() {
            @Override
            protected int completeLength(byte[] data) {
                // Packet.decodePackets keeps partial frames itself.
                return data.length;
            }

            @Override
            protected void onReceive(byte[] data) {
                onTradeBytes(data);
            }
        });
        socket.setListener(new com.android.dazhihui.network.conn.ConnectionListener() {
            @Override
            public void onStateChanged(int state) {
                // Only CONNECTED matters here. Failure and close arrive through the other two
                // callbacks.
                if (state != SocketConnection.STATE_CONNECTED) {
                    return;
                }
                List<TradeRequest> queued;
                synchronized (tradeQueue) {
                    queued = new ArrayList<TradeRequest>(tradeQueue);
                    tradeQueue.clear();
                }
                for (TradeRequest r : queued) {
                    writeTrade(socket, r);
                }
                if (switching) {
                    for (ConnectionListener l : connectionListeners) {
                        l.onSwitchSuccess();
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                // Every queued and waiting request fails with this exception before listeners hear
                // that a switch failed.
                onTradeSocketLost(socket, e);
                if (switching) {
                    for (ConnectionListener l : connectionListeners) {
                        l.onSwitchFailed();
                    }
                }
            }

            @Override
            public void onClosed(int reason) {
                onTradeSocketLost(socket, new IOException("trade connection closed"));
            }
        });
        // Assigned before connect, so the identity check in onTradeSocketLost already matches this
        // socket when its first callbacks arrive.
        tradeSocket = socket;
        socket.connect();
    }

    private void onTradeBytes(byte[] data) {
        lastReceiveTime = System.currentTimeMillis();
        // null means no complete packet yet, and the partial bytes are kept for the next chunk.
        Packet[] packets = Packet.decodePackets(data);
        if (packets == null) {
            return;
        }
        for (Packet packet : packets) {
            if (packet == null) {
                continue;
            }
            TradeRequest target = null;
            synchronized (tradeWaiting) {
                for (TradeRequest r : tradeWaiting) {
                    // An id match wins, otherwise the oldest waiting request is used. For example,
                    // with waiting [A (id -1), B (id 7)], a reply with id 7 goes to B and one with
                    // id 3 goes to A.
                    if (r.getSequenceId() >= 0 && r.getSequenceId() == packet.getSequenceId()) {
                        target = r;
                        break;
                    }
                }
                if (target == null && !tradeWaiting.isEmpty()) {
                    target = tradeWaiting.getFirst();
                }
            }
            if (target == null) {
                continue;
            }
            Message message = Message.obtain();
            message.what = 2;
            message.obj = new TradeResponse(packet);
            // send counts the packet off the request's pending ones
            target.send(message);
            // A three-packet request stays first in line until its third reply, so replies that
            // match no id keep going to it until then.
            if (!target.hasPending()) {
                synchronized (tradeWaiting) {
                    tradeWaiting.remove(target);
                }
            }
        }
    }

    private void onTradeSocketLost(SocketConnection socket, Exception e) {
        List<TradeRequest> failed = new ArrayList<TradeRequest>();
        synchronized (tradeQueue) {
            // A late callback from a replaced socket changes nothing.
            if (socket != tradeSocket) {
                return;
            }
            tradeSocket = null;
            failed.addAll(tradeQueue);
            tradeQueue.clear();
        }
        synchronized (tradeWaiting) {
            failed.addAll(tradeWaiting);
            tradeWaiting.clear();
        }
        for (TradeRequest r : failed) {
            failRequest(r, e);
        }
    }

    /**
     * what=1 reaches the listener as netException.
     */
    private void failRequest(BaseRequest request, Exception e) {
        Message message = Message.obtain();
        message.what = 1;
        message.obj = e;
        request.send(message);
    }

    private void closeTradeSocket() {
        SocketConnection socket;
        synchronized (tradeQueue) {
            // The swap happens under the lock, but close is called after the lock is released.
            socket = tradeSocket;
            tradeSocket = null;
        }
        if (socket != null) {
            socket.close();
        }
    }

    /** false: the trade connection is dropped and the next trade request opens a new one. */
    public void setEnabled(boolean enabled) {
        // ensureTradeSocket sets the flag back to true when it builds the next socket.
        this.enabled = enabled;
        if (!enabled) {
            closeTradeSocket();
        }
    }

    /** The trade host changed: leave the old connection and its half-read bytes. */
    public void clearPendingState() {
        closeTradeSocket();
        Packet.clearPendingBytes();
    }

    /** Before a new trade handshake: no connection, no waiting trade requests, no partial bytes. */
    public void resetTradeState() {
        // The queued and waiting requests are dropped without an error message from this class;
        // only the timeouts already armed for them remain.
        clearPendingState();
        synchronized (tradeQueue) {
            tradeQueue.clear();
        }
        synchronized (tradeWaiting) {
            tradeWaiting.clear();
        }
    }

    /** Closes the trade connection (new dispatch configuration). */
    public void closeConnection() {
        closeTradeSocket();
    }

    public void register(ConnectionListener listener) {
        if (listener != null && !connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void unregister(ConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    // ------------------------------------------------------------------ quote session

    /** Called with every reply packet of the quote server. */
    public void record(PacketResponse response) {
        lastReceiveTime = System.currentTimeMillis();
    }

    /** A 2925 reply carries the session id of the request's market. */
    public void record(PacketRequest request, PacketResponse response) {
        PacketResponse.Packet packet = response.getPacket();
        // Needs a 2925 packet with at least 8 payload bytes. The id is the first long read by
        // PacketReader, in whatever byte order PacketReader uses.
        if (packet == null || packet.type != 2925 || packet.data == null || packet.data.length < 8) {
            return;
        }
        PacketReader reader = new PacketReader(packet.data);
        long id = reader.readLong();
        reader.close();
        // A null request or any market other than SZMARKET updates the main session id.
        if (request != null && request.getMarketType() == BaseRequest.MarketType.SZMARKET) {
            szMarketSessionId = id;
        } else {
            marketSessionId = id;
        }
    }

    public void markSent(Request2 request) {
        // Within this class only writeTrade calls it. The heartbeat compares against this time.
        lastSendTime = System.currentTimeMillis();
    }

    public long getMarketSessionId() {
        return marketSessionId;
    }

    public long getSzMarketSessionId() {
        return szMarketSessionId;
    }

    /** A new session: the next screen request asks the quote server for new session ids. */
    public void startSession() {
        // With the id at 0, the heartbeat stops pinging until a new 2925 reply arrives.
        marketSessionId = 0L;
        szMarketSessionId = 0L;
    }

    /** Every 30 s while the session is active, a 2925/2963 packet keeps the quote session alive. */
    public void startHeartbeat() {
        // Prevents scheduling the heartbeat twice. Only disconnect clears the flag.
        if (heartbeatRunning) {
            return;
        }
        heartbeatRunning = true;
        mainHandler.postDelayed(heartbeat, HEARTBEAT_PERIOD);
    }

    private final Runnable heartbeat = new Runnable() {
        @Override
        public void run() {
            if (!heartbeatRunning) {
                return;
            }
            ServerConnectionManager scm = ServerConnectionManager.getInstance();
            // The idle test is checked only every 30 s: if the last send was 10 s ago, this run
            // skips and the next check comes 30 s later, so the real gap between sends is 30–60 s.
            if (marketSessionId != 0L && scm.getServerIp() != null && !paused
                    && System.currentTimeMillis() - lastSendTime >= HEARTBEAT_PERIOD) {
                PacketRequest ping = new PacketRequest();
                ping.setMode(PacketRequest.RequestMode.NO_SCREEN);
                // No listener is attached in this code; the connection is marked heartbeat-only.
                NetworkConnection connection = new NetworkConnection(getContext(), scm.getServerIp(), scm.getServerPort());
                connection.setHeartbeatOnly(true);
                connection.setRequest(ping);
                connection.start();
            }
            // It reschedules itself on every run while the heartbeat is running, even when it
            // skipped the ping.
            mainHandler.postDelayed(this, HEARTBEAT_PERIOD);
        }
    };

    public void setDelay(long delay) {
        // Affects only later sendPacket calls, not opens already posted.
        this.delay = delay;
    }

    public void setPaused(boolean paused) {
        // Unpausing does not flush the parked requests; resumeConnection does.
        this.paused = paused;
    }

    /**
     * The quote server is known (dispatch login done): the waiting quote requests are sent and the
     * lifecycle listeners are told.
     */
    public void resumeConnection() {
        List<PacketRequest> waiting;
        synchronized (waitingQuoteRequests) {
            // Copied and cleared under the lock, then sent outside it. sendPacket parks any
            // request again if the address is still unknown or sending is paused.
            waiting = new ArrayList<PacketRequest>(waitingQuoteRequests);
            waitingQuoteRequests.clear();
        }
        for (PacketRequest r : waiting) {
            sendPacket(r);
        }
        notifyStateChanged();
    }

    private void notifyStateChanged() {
        // Listeners run on the main thread. The copy-on-write list lets them register or
        // unregister during the loop.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (LifecycleListener l : lifecycleListeners) {
                    l.onStateChanged();
                }
            }
        });
    }

    /** Sends the dispatch login (1000/10001) again. */
    public void restartDispatch() {
        // The login request carries the host list as user data, so sendPacket sends it to every
        // dispatch host.
        sendRequest(ServerConnectionManager.getInstance().buildLoginRequest());
    }

    /** The HTTP-DNS dispatch host changed: log in again through it. */
    public void reconnectAfterHostChange() {
        // The ids are zeroed before the login so stale ids stop the heartbeat until new ones
        // arrive.
        startSession();
        restartDispatch();
    }

    /** New dispatch hosts: the session starts over with a login to them. */
    public void refreshConnection() {
        startSession();
        restartDispatch();
    }

    /** Logged out: every connection is closed and the session ends. */
    public void disconnect() {
        List<SocketConnection> sockets;
        synchronized (quoteSockets) {
            sockets = new ArrayList<SocketConnection>(quoteSockets);
            quoteSockets.clear();
        }
        // Each registered quote socket is closed once, and the list starts empty again.
        for (SocketConnection s : sockets) {
            s.close();
        }
        resetTradeState();
        heartbeatRunning = false;
        // Clearing the flag and removing the callback both stop a heartbeat run that was already
        // posted.
        mainHandler.removeCallbacks(heartbeat);
        startSession();
    }

    /** The post-login tasks ran: the session is kept alive from now on. */
    public void onPostLogin() {
        startHeartbeat();
    }

    /** The app came to the front: the heartbeat resumes once the quote server is known. */
    public void onAppResume() {
        // Does nothing more if the heartbeat is already running.
        if (ServerConnectionManager.getInstance().getServerIp() != null) {
            startHeartbeat();
        }
    }

    /**
     * Only the request lists are touched. Quote connections and HTTP calls already running go on.
     */
    public void removeRequest(Request2 request) {
        synchronized (waitingQuoteRequests) {
            waitingQuoteRequests.remove(request);
        }
        synchronized (tradeQueue) {
            tradeQueue.remove(request);
        }
        synchronized (tradeWaiting) {
            tradeWaiting.remove(request);
        }
    }

    public void onRequestTimeout(Request2 request) {
        // The request leaves every list, so it is neither flushed nor chosen for a later trade
        // reply.
        removeRequest(request);
    }

    public void addLifecycleListener(LifecycleListener listener) {
        if (listener != null && !lifecycleListeners.contains(listener)) {
            lifecycleListeners.add(listener);
        }
    }

    public void removeLifecycleListener(LifecycleListener listener) {
        lifecycleListeners.remove(listener);
    }

    // ------------------------------------------------------------------ device network

    private NetworkInfo activeNetwork() {
        Context c = getContext();
        if (c == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** The device has a usable network. */
    public boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        // isAvailable only says a network could be used. isConnected below requires an actual
        // connection.
        return info != null && info.isAvailable();
    }

    /** The device's network is connected. */
    public boolean isConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /** ConnectivityManager type of the active network (1 = Wi-Fi), -1 with none. */
    public int getNetworkType() {
        NetworkInfo info = activeNetwork();
        // Returns the ConnectivityManager.TYPE_* value of the active network.
        return info == null ? -1 : info.getType();
    }
}
