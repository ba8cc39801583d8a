package com.android.thinkive.framework.network.packet;

import com.android.thinkive.framework.network.socket.SocketType;

/** Asks the server for the AES key of this connection (body: the socket type's name). */
public class AESPacket extends HandshakePacket {

    private final SocketType mSocketType;

    public AESPacket(SocketType socketType) {
        mSocketType = socketType;
    }

    @Override
    int msgType() {
        return MSG_TYPE_AES;
    }

    @Override
    byte[] body() throws Exception {
        return String.valueOf(mSocketType).getBytes("UTF-8");
    }
}
