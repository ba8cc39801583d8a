/*
 * Runs one PacketRequest over one SocketConnection. connect, or the host and port constructor,
 * creates the socket and registers it with NetworkManager; setRequest and then start must follow.
 * start installs this object as the socket listener, adds a response handler and opens the socket.
 * When the socket reports state 2, the request is encoded and sent, and a timeout message (what 0)
 * is scheduled on it. Received bytes are parsed into PacketResponses, and each one is passed to
 * the request as message 2 before the socket closes. Failures send message 1. The request reports
 * back through onMessage, which closes the socket on message 0 or 1.
 */
package com.android.dazhihui.network;

import android.content.Context;
import android.os.Message;

import com.android.dazhihui.net.BaseRequest;
import com.android.dazhihui.net.PacketRequest;
import com.android.dazhihui.net.PacketResponse;
import com.android.dazhihui.network.conn.ConnectionListener;
import com.android.dazhihui.network.conn.ResponseHandler;
import com.android.dazhihui.network.conn.SocketConnection;

import java.util.List;

public class NetworkConnection implements ConnectionListener, BaseRequest.MessageListener {
    private Context context;
    /**
     * When true, received packets are not forwarded; the request instead gets one empty
     * PacketResponse per receive.
     */
    private boolean heartbeatOnly;
    private PacketRequest request;
    private ResultCallback callback;

    private SocketConnection socket;

    /**
     * Returning false from accept closes the socket without delivering anything.
     */
    public interface ResultCallback {
        boolean accept(String host, int port);
    }

    /**
     * No socket exists until connect runs, so start, getHost and getPort would throw
     * NullPointerException before then.
     */
    public NetworkConnection( Context c) {
        this.context = c;
    }

    public NetworkConnection(Context c,String host, int port) {
        this.context = c;
        connect(host, port);
    }

    public void connect(String host, int port) {
        this.socket = new SocketConnection(host, port);
        NetworkManager.register(this.context, this.socket);
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public void setHeartbeatOnly(boolean heartbeatOnly) {
        this.heartbeatOnly = heartbeatOnly;
    }

    public void setRequest(PacketRequest request) {
        this.request = request;
        // Registering here routes the request's messages back to onMessage.
        request.setMessageListener(this);
    }

    public void start() {
        this.socket.setListener(this);
        this.socket.setResponseHandler(new  ResponseHandler() {
            @Override
            protected void onReceive(byte[] data) {

                List<PacketResponse> ps = PacketResponse.parse(data);
                // The callback is checked after parsing but before anything is recorded or sent.
                if (callback != null && !callback.accept(socket.getHost(), socket.getPort())) {
                    socket.close();
                    return;
                }
                if (heartbeatOnly) {
                    Message msg = Message.obtain();
                    msg.what = 2;
                    msg.obj = new PacketResponse();
                    request.send(msg);
                } else {
                    for (PacketResponse p : ps) {
                        // Each packet is recorded twice with NetworkManager, once alone and once
                        // paired with the request.
                        NetworkManager.getInstance().record(p);
                        NetworkManager.getInstance().record(request, p);
                        Message msg = Message.obtain();
                        msg.what = 2;
                        msg.obj = p;
                        request.send(msg);
                    }
                }
                // The socket closes after the first batch of data, so each connection delivers one
                // receive.
                socket.close();
            }
        });
        this.socket.connect();
    }

    @Override
    public void onStateChanged(int state) {
        // Without a request, any state change closes the socket and reports a NullPointerException
        // through onError.
        if (this.request == null) {
            this.socket.close();
            onError(new NullPointerException());
        } else if (state == 2) {
            this.request.setFinished(false);
            NetworkManager.getInstance().markSent(this.request);
            byte[] data = this.request.encode();
            // If encoding yields null, nothing is written, but the timeout is still scheduled.
            if (data != null) {
                this.socket.send(data);
            }
            Message msg = Message.obtain();
            msg.what = 0;
            // The timeout message (what 0) arrives after request.getTimeout(); onMessage then
            // closes the socket.
            this.request.sendDelayed(msg, this.request.getTimeout());
        }
    }

    @Override
    public void onFailure(Exception e) {
        if (this.request != null) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = e;
            // The exception travels to the request as message 1.
            this.request.send(msg);
        }
        this.socket.close();
        onError(e);
    }

    /**
     * Left empty here; subclasses can override it to react to failures.
     */
    public void onError(Exception e) {
    }

    @Override
    public void onClosed(int reason) {
        // The null check allows a close before connect has run.
        if (this.socket != null) {
            this.socket.close();
        }
    }

    /**
     * The request's handler reports each message; a timeout (0) or error (1) ends this socket.
     */
    @Override
    public void onMessage(int what) {
        if ((what == 0 || what == 1) && this.socket != null) {
            this.socket.close();
        }
    }

    public String getHost() {
        return this.socket.getHost();
    }

    public int getPort() {
        return this.socket.getPort();
    }

}
