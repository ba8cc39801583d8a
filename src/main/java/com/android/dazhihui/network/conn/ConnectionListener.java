package com.android.dazhihui.network.conn;

/**
 * Told what happens to a SocketConnection: its state (SocketConnection.STATE_*; 2 = connected),
 * a failure to connect, read or write, and its closing.
 */
public interface ConnectionListener {
    void onStateChanged(int state);

    void onFailure(Exception e);

    void onClosed(int reason);
}
