package com.android.thinkive.framework.network.socket.state;

import com.android.thinkive.framework.network.socket.ConnectManager;

/**
 * A step of a framework socket connection (random-number check, AES key, login, connected): it
 * sends its request and reads the packets (header, then body) that answer it.
 */
public interface IConnectState {

    void request(ConnectManager connectManager) throws Exception;

    int handlerPacketHeader(String headFlag, ConnectManager connectManager) throws Exception;

    int handlerPacketBody(ConnectManager connectManager) throws Exception;
}
