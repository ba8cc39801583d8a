/*
 * Runs one TCP client connection on a background daemon thread: connect() marks it connecting, and
 * the thread opens the socket, switches to STATE_CONNECTED, tells the listener, then passes each
 * block read to the response handler. The volatile state is shared between that thread and
 * callers; once it is STATE_CLOSED the read loop stops and later errors are not reported. The
 * listener gets onClosed(0) from close() or end of stream, and onFailure when connecting, reading
 * or writing throws.
 */
package com.android.dazhihui.network.conn;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * One TCP connection: connect() opens it on its own thread, reports STATE_CONNECTED to the
 * listener, then hands everything it reads to the response handler until closed.
 */
public class SocketConnection {
    public static final int STATE_IDLE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_CLOSED = 3;

    /**
     * Milliseconds, as Socket.connect takes them, so a connect attempt gives up after 10 seconds.
     */
    private static final int CONNECT_TIMEOUT = 10000;

    private final String host;
    private final int port;
    private volatile Socket socket;
    private volatile OutputStream output;
    private volatile int state = STATE_IDLE;
    private ConnectionListener listener;
    private ResponseHandler responseHandler;

    public SocketConnection(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    public void setResponseHandler(ResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public int getState() {
        return state;
    }

    public boolean isConnected() {
        return state == STATE_CONNECTED;
    }

    public void connect() {
        state = STATE_CONNECTING;
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                runConnection();
            }
        }, "socket-" + host + ":" + port);
        reader.setDaemon(true);
        reader.start();
    }

    private void runConnection() {
        Socket s = new Socket();
        try {
            // Stored before connecting so that close() from another thread can close the socket
            // and abort a connect in progress.
            socket = s;
            s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            s.setTcpNoDelay(true);
            output = s.getOutputStream();
            // close() was called while connecting; the socket is dropped without telling the
            // listener it connected.
            if (state == STATE_CLOSED) {
                s.close();
                return;
            }
            state = STATE_CONNECTED;
            if (listener != null) {
                listener.onStateChanged(STATE_CONNECTED);
            }
            InputStream input = s.getInputStream();
            byte[] buffer = new byte[8192];
            int n;
            // A close() from another thread closes the socket, so a blocked read throws and lands
            // in the catch below.
            while (state == STATE_CONNECTED && (n = input.read(buffer)) != -1) {
                if (responseHandler != null && n > 0) {
                    responseHandler.receive(buffer, n);
                }
            }
            // End of stream from the server ends here as an ordinary close with onClosed(0).
            if (state != STATE_CLOSED) {
                close();
            }
        } catch (Exception e) {
            // After a deliberate close, the resulting socket exception is not reported as a
            // failure.
            if (state != STATE_CLOSED) {
                state = STATE_CLOSED;
                closeSocket();
                if (listener != null) {
                    listener.onFailure(e);
                }
            }
        }
    }

    /**
     * Writes the bytes; a write error is reported to the listener's onFailure.
     */
    public void send(byte[] data) {
        // Local copy, since closeSocket can set output to null from another thread.
        OutputStream out = output;
        if (out == null || data == null) {
            return;
        }
        try {
            // Serializes writes from several threads so their bytes do not interleave.
            synchronized (this) {
                out.write(data);
                out.flush();
            }
        } catch (IOException e) {
            if (state != STATE_CLOSED) {
                state = STATE_CLOSED;
                closeSocket();
                if (listener != null) {
                    listener.onFailure(e);
                }
            }
        }
    }

    public void close() {
        if (state == STATE_CLOSED) {
            return;
        }
        state = STATE_CLOSED;
        closeSocket();
        if (listener != null) {
            listener.onClosed(0);
        }
    }

    private void closeSocket() {
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
            }
        }
        // A null output makes later send calls return without writing.
        output = null;
    }
}
