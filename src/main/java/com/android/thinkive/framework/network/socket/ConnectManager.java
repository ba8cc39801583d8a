/*
 * Holds the shared state of one socket: the stream pair, the current IConnectState that the reader
 * thread hands each packet to, and the flags mIsAuthed, mIsConnecting and mIsClosed that gate the
 * worker threads. addRequest records each request by flow number and queues it. The send thread
 * sends queued requests only while mIsAuthed is true, and answers, timeouts or failures remove
 * them by flow number. Set-up states and packet handlers call back into setState, setIsAuthed and
 * setEncryptKey. After close sets mIsClosed, connect does nothing and onDisconnected starts no
 * reconnection.
 */
package com.android.thinkive.framework.network.socket;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.config.AddressConfigBean;
import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.network.ResponseListener;
import com.android.thinkive.framework.network.packet.IPacket;
import com.android.thinkive.framework.network.socket.state.ConnectSuccessState;
import com.android.thinkive.framework.network.socket.state.IConnectState;
import com.android.thinkive.framework.network.socket.state.VerifyRandNumState;
import com.android.thinkive.framework.util.FormatUtil;
import com.android.thinkive.framework.util.Log;
import com.android.thinkive.framework.util.RandomUtil;

import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * One connection to a framework socket server (a server of socket_address.xml): connects to the
 * server's address in use, runs the set-up steps (random-number check when vityifyMode is 2 or 3)
 * and, once connected, sends the queued requests, a heart packet every heartTime ms, fails requests
 * that get no answer within the server's timeout and follows a change of the address in use. The
 * reader thread hands each packet (2-byte flag, header, body) to the current state; a broken
 * connection fails the waiting requests and starts the ReconnectionThread.
 */
public class ConnectManager {

    private final String mUrlName;
    private final AddressConfigBean mAddressConfigBean;
    private final SocketType mSocketType;
    /**
     * Read once from the config. The values 2 and 3 make connect begin with the random-number
     * check state.
     */
    private final String mVityifyMode;

    private Socket mSocket;
    private InputStream mInputStream;
    private OutputStream mOutputStream;
    private String mAddress;
    /**
     * Read by the reader thread before each packet. Set-up states and handlers replace it through
     * setState.
     */
    private volatile IConnectState mState;
    /**
     * The send and heart threads send only while this is true, and both connect methods return at
     * once while it is true.
     */
    private volatile boolean mIsAuthed;
    /**
     * Keeps a second connect from starting while one is under way. It is cleared in the finally
     * block of connect.
     */
    private volatile boolean mIsConnecting;
    /**
     * Set only by close. It ends the worker loops and blocks any later connect and reconnection.
     */
    private volatile boolean mIsClosed;
    /**
     * Set by the key answer. TK handlers decrypt bodies with it when it is non-empty.
     */
    private volatile String mEncryptKey;

    private final LinkedBlockingQueue<SocketRequestBean> mSendQueue = new LinkedBlockingQueue<SocketRequestBean>();
    /**
     * Requests awaiting an answer, keyed by flow number. A flow number that is added twice
     * replaces the earlier entry.
     */
    private final ConcurrentHashMap<Integer, SocketRequestBean> mRequests = new ConcurrentHashMap<Integer, SocketRequestBean>();
    /**
     * The time each request was added. The timeout timer reads it, and removeRequest clears it
     * together with mRequests.
     */
    private final ConcurrentHashMap<Integer, Long> mRequestTimes = new ConcurrentHashMap<Integer, Long>();
    private Thread mRequestThread;
    private Thread mHeartThread;
    private Timer mTimer;
    private Timer mRouteCheckTimer;
    private ReconnectionThread mReconnectionThread;

    public ConnectManager(String urlName, AddressConfigBean addressConfigBean) {
        mUrlName = urlName;
        mAddressConfigBean = addressConfigBean;
        // A type name that SocketType.parse does not recognise may give null, and TK_SOCKET is
        // used then.
        SocketType type = SocketType.parse(addressConfigBean.getSocketType());
        mSocketType = type == null ? SocketType.TK_SOCKET : type;
        mVityifyMode = addressConfigBean.getVityifyMode();
    }

    public String getUrlName() {
        return mUrlName;
    }

    public String getAddress() {
        return mAddress;
    }

    public SocketType getSocketType() {
        return mSocketType;
    }

    public String getVityifyMode() {
        return mVityifyMode;
    }

    public InputStream getInputStream() {
        return mInputStream;
    }

    public OutputStream getOutputStream() {
        return mOutputStream;
    }

    public boolean isAuthed() {
        return mIsAuthed;
    }

    public void setIsAuthed(boolean isAuthed) {
        mIsAuthed = isAuthed;
    }

    public boolean isConnecting() {
        return mIsConnecting;
    }

    public String getEncryptKey() {
        return mEncryptKey;
    }

    public void setEncryptKey(String encryptKey) {
        mEncryptKey = encryptKey;
    }

    public void setState(IConnectState state) {
        mState = state;
    }

    /** Connects to the server's address in use (priorityValue) unless connected or connecting. */
    public void connect() {
        // A cheap early return. The three-argument connect checks the same flags again under the
        // lock.
        if (mIsAuthed || mIsConnecting) {
            return;
        }
        String address = mAddressConfigBean.getPriorityValue();
        // With no priority address, one configured address is chosen using an index from getRandom
        // of the list size.
        if ((address == null || address.length() == 0) && mAddressConfigBean.getValue() != null
                && mAddressConfigBean.getValue().size() > 0) {
            address = mAddressConfigBean.getValue().get(RandomUtil.getRandom(mAddressConfigBean.getValue().size()));
        }
        if (address == null || address.length() == 0) {
            // There is no address to try, so every request still waiting fails at once.
            failAll(new SocketException("没有可用的服务器地址：" + mUrlName, SocketException.ExceptionType.NETWORK));
            return;
        }
        connect(false, FormatUtil.formatUrlToHost(address), FormatUtil.formatUrlToPort(address));
    }

    /** Connects to ip:port (on the calling thread) and starts reading; a failure fails the waiting requests. */
    public synchronized void connect(boolean isReconnect, String ip, int port) {
        // Also refuses after close, so a ReconnectionThread or a route move that runs after close
        // does nothing.
        if (mIsAuthed || mIsConnecting || mIsClosed) {
            return;
        }
        mIsConnecting = true;
        try {
            // Drops any earlier socket first. Its reader then sees that its socket is no longer
            // mSocket and does not call onDisconnected.
            closeSocket();
            Socket socket = new Socket();
            // A timeout of zero or less in the config means 10000 ms.
            int timeout = mAddressConfigBean.getTimeout() > 0 ? mAddressConfigBean.getTimeout() : 10000;
            socket.connect(new InetSocketAddress(ip, port), timeout);
            socket.setTcpNoDelay(true);
            mSocket = socket;
            mInputStream = socket.getInputStream();
            mOutputStream = socket.getOutputStream();
            mAddress = ip + ":" + port;
            Log.d("socket " + mUrlName + (isReconnect ? " reconnected to " : " connected to ") + mAddress);
            // mSocket is set before the reader starts, so the reader's own check matches this
            // socket when it ends.
            startReadThread(socket);
            if ("2".equals(mVityifyMode) || "3".equals(mVityifyMode)) {
                // The check state sends its own packet in request. mIsAuthed stays false, so the
                // send thread keeps waiting until a handler marks the connection ready.
                IConnectState state = new VerifyRandNumState(String.valueOf(100000 + RandomUtil.getRandom(900000)), "");
                mState = state;
                state.request(this);
            } else {
                // Without a check the connection is ready at once. mIsAuthed is set before request
                // so the send thread may start sending.
                ConnectSuccessState state = new ConnectSuccessState(this);
                mState = state;
                mIsAuthed = true;
                state.request(this);
            }
        } catch (Exception e) {
            // Any failure closes the half-open socket and fails all waiting requests. No
            // reconnection starts from this path.
            Log.w("socket " + mUrlName + " connect " + ip + ":" + port + " failed: " + e);
            closeSocket();
            failAll(new SocketException("网络异常", -100000));
        } finally {
            // Cleared on success or failure so that a later connect can run.
            mIsConnecting = false;
        }
    }

    private void startReadThread(final Socket socket) {
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    byte[] flag = new byte[2];
                    // Each packet starts with a 2-byte flag read as ASCII. The state then reads
                    // the header and the body, and -1 from either ends the loop.
                    while (!socket.isClosed()) {
                        in.readFully(flag);
                        // Read once per packet, so a state that a handler sets while this packet
                        // is handled applies from the next packet.
                        IConnectState state = mState;
                        if (state.handlerPacketHeader(new String(flag, "ASCII"), ConnectManager.this) == -1) {
                            break;
                        }
                        if (state.handlerPacketBody(ConnectManager.this) == -1) {
                            break;
                        }
                    }
                } catch (Exception e) {
                    Log.w("socket " + mUrlName + " read: " + e);
                }
                // Only the reader of the current socket reports a break. A reader whose socket was
                // replaced by connect or a route move ends quietly.
                if (socket == mSocket) {
                    onDisconnected();
                }
            }
        }, "tk-socket-read-" + mUrlName);
        // A daemon thread, so it does not keep the JVM alive.
        reader.setDaemon(true);
        reader.start();
    }

    private void onDisconnected() {
        // Cleared first so the send and heart threads stop writing to the dead socket.
        mIsAuthed = false;
        closeSocket();
        failAll(new SocketException("网络异常", -100000));
        // Reconnects to the last address unless the manager is closed. If no socket ever
        // connected, mAddress is null and nothing restarts.
        if (!mIsClosed && mAddress != null) {
            mReconnectionThread = new ReconnectionThread(this, FormatUtil.formatUrlToHost(mAddress),
                    FormatUtil.formatUrlToPort(mAddress), mUrlName);
            mReconnectionThread.start();
        }
    }

    /** Queues a request; it is sent once the connection is set up. */
    public void addRequest(SocketRequestBean socketRequestBean) {
        // Recorded before queuing, so the timeout timer and failAll already cover the request
        // while it waits to be sent.
        mRequests.put(socketRequestBean.getFlowNo(), socketRequestBean);
        mRequestTimes.put(socketRequestBean.getFlowNo(), System.currentTimeMillis());
        mSendQueue.offer(socketRequestBean);
    }

    public SocketRequestBean getRequest(int flowNo) {
        return mRequests.get(flowNo);
    }

    /**
     * Called by answer handlers and fail. An unknown flow number changes nothing.
     */
    public void removeRequest(int flowNo) {
        mRequests.remove(flowNo);
        mRequestTimes.remove(flowNo);
    }

    /** Sends the queued requests while the connection lasts. */
    public synchronized void buildRequestThread() {
        // Only one send thread runs per manager, and a live thread is kept.
        if (mRequestThread != null && mRequestThread.isAlive()) {
            return;
        }
        mRequestThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!mIsClosed) {
                    SocketRequestBean bean;
                    try {
                        // Blocks until a request is queued. An interrupt from close ends the
                        // thread.
                        bean = mSendQueue.take();
                    } catch (InterruptedException e) {
                        return;
                    }
                    // Checks every 50 ms until the connection is ready, so a request taken during
                    // set-up waits here instead of being sent early.
                    while (!mIsAuthed && !mIsClosed) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    try {
                        // A null packet means the factory builds nothing for that socket type, so
                        // the request fails with a data error.
                        IPacket packet = RequestPacketFactory.createRequestPacket(ConnectManager.this, bean);
                        if (packet == null) {
                            fail(bean, new SocketException("不支持的socket类型：" + bean.getSocketType(), SocketException.ExceptionType.DATA));
                        } else {
                            packet.sendPacket(mOutputStream);
                        }
                    } catch (IOException e) {
                        // A write error fails only this request, and the loop goes on with the
                        // next one.
                        fail(bean, new SocketException("网络异常", -100000));
                    }
                }
            }
        }, "tk-socket-send-" + mUrlName);
        mRequestThread.setDaemon(true);
        mRequestThread.start();
    }

    /** Sends a heart packet ("TH" and an empty header) every heartTime ms. */
    public synchronized void buildHeartThread() {
        if (mHeartThread != null && mHeartThread.isAlive()) {
            return;
        }
        // A heartTime of zero or less means 5000 ms. The header is 12 zero bytes for T_TRADE,
        // TK_SOCKET and BF_3 and 8 for other types, so a heart is 14 or 10 bytes.
        final int heartTime = mAddressConfigBean.getHeartTime() > 0 ? mAddressConfigBean.getHeartTime() : 5000;
        final int headLength = (mSocketType == SocketType.T_TRADE || mSocketType == SocketType.TK_SOCKET
                || mSocketType == SocketType.BF_3) ? 12 : 8;
        mHeartThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] heart = new byte[2 + headLength];
                heart[0] = 'T';
                heart[1] = 'H';
                while (!mIsClosed) {
                    try {
                        Thread.sleep(heartTime);
                        OutputStream out = mOutputStream;
                        if (mIsAuthed && out != null) {
                            // Synchronizes on the stream, so writers that lock the same object
                            // cannot interleave their bytes with a heart.
                            synchronized (out) {
                                out.write(heart);
                                out.flush();
                            }
                        }
                    } catch (InterruptedException e) {
                        return;
                    } catch (IOException e) {
                        Log.w("socket " + mUrlName + " heart: " + e);
                    }
                }
            }
        }, "tk-socket-heart-" + mUrlName);
        mHeartThread.setDaemon(true);
        mHeartThread.start();
    }

    /** Fails the requests that got no answer within the server's timeout. */
    public synchronized void buildTimer() {
        // Built once, and later calls keep the first timer.
        if (mTimer != null) {
            return;
        }
        // The clock starts at addRequest, so time spent in the send queue counts. With a timeout
        // of 10000 and checks every second, a request added at 0 fails at the first check after
        // 10000 ms.
        final long timeout = mAddressConfigBean.getTimeout() > 0 ? mAddressConfigBean.getTimeout() : 10000;
        mTimer = new Timer("tk-socket-timeout-" + mUrlName, true);
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                for (Map.Entry<Integer, Long> e : mRequestTimes.entrySet()) {
                    if (now - e.getValue() > timeout) {
                        SocketRequestBean bean = mRequests.get(e.getKey());
                        if (bean != null) {
                            // fail removes both entries, so each request times out at most once.
                            fail(bean, new SocketException("请求超时", SocketException.ExceptionType.NETWORK));
                        }
                    }
                }
            }
        }, 1000, 1000);
    }

    /** Moves to the server's address in use when a speed test changed it. */
    public synchronized void buildRouteCheckTimer() {
        // Built once. The check runs every 30 seconds, the first one 30 seconds after this call.
        if (mRouteCheckTimer != null) {
            return;
        }
        mRouteCheckTimer = new Timer("tk-socket-route-" + mUrlName, true);
        mRouteCheckTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                AddressConfigBean bean = ConfigManager.getInstance().getAddressConfigBean(mUrlName);
                String priority = bean == null ? null : bean.getPriorityValue();
                // Moves only when the manager is connected and no request is awaiting an answer.
                // The priority value, turned into host:port, must also differ from mAddress.
                if (priority != null && mAddress != null && mIsAuthed && mRequests.isEmpty()
                        && !(FormatUtil.formatUrlToHost(priority) + ":" + FormatUtil.formatUrlToPort(priority)).equals(mAddress)) {
                    Log.d("socket " + mUrlName + " moves to " + priority);
                    // Cleared first because connect returns at once while mIsAuthed is true. The
                    // old reader then sees its socket replaced and starts no reconnection.
                    mIsAuthed = false;
                    closeSocket();
                    connect(true, FormatUtil.formatUrlToHost(priority), FormatUtil.formatUrlToPort(priority));
                }
            }
        }, 30000, 30000);
    }

    private void fail(SocketRequestBean bean, final Exception error) {
        // Removed before the listener is told, so later timer passes and failAll skip this
        // request.
        removeRequest(bean.getFlowNo());
        final ResponseListener<JSONObject> listener = bean.getResponseListener();
        if (listener != null) {
            // Posted through the same handler that answers use, so a failure reaches the listener
            // on the same thread as a response would.
            JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    listener.onErrorResponse(error);
                }
            });
        }
    }

    private void failAll(Exception error) {
        // Copies the waiting requests first because fail removes them from mRequests during the
        // loop. Clearing the queue keeps any of them from being sent afterwards.
        ArrayList<SocketRequestBean> waiting = new ArrayList<SocketRequestBean>(mRequests.values());
        mSendQueue.clear();
        for (SocketRequestBean bean : waiting) {
            fail(bean, error);
        }
    }

    private void closeSocket() {
        Socket socket = mSocket;
        mSocket = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
    }

    /** Closes the connection for good (no reconnection). */
    public void close() {
        // Set first so the worker loops, connect and onDisconnected all see it before the threads
        // are interrupted and the socket is closed.
        mIsClosed = true;
        mIsAuthed = false;
        if (mReconnectionThread != null) {
            mReconnectionThread.interrupt();
        }
        if (mRequestThread != null) {
            mRequestThread.interrupt();
        }
        if (mHeartThread != null) {
            mHeartThread.interrupt();
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mRouteCheckTimer != null) {
            mRouteCheckTimer.cancel();
        }
        // Closing the socket ends the reader. Because mSocket is then null, the reader does not
        // call onDisconnected, and the requests still waiting fail here instead.
        closeSocket();
        failAll(new SocketException("连接已关闭", SocketException.ExceptionType.NETWORK));
    }
}
