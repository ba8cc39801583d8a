package com.android.thinkive.framework.network.packet;

import com.android.thinkive.framework.network.socket.SocketRequestBean;

/** A request to the conditional-order server, framed as RequestPacket describes. */
public class COrderRequestPacket extends RequestPacket {

    public COrderRequestPacket(SocketRequestBean socketRequestBean) {
        super(socketRequestBean);
    }
}
