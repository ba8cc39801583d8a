package com.android.thinkive.framework.network.packet;

import com.android.thinkive.framework.network.socket.SocketRequestBean;

/** A request to the trade server, framed as RequestPacket describes. */
public class TradeRequestPacket extends RequestPacket {

    public TradeRequestPacket(SocketRequestBean socketRequestBean) {
        super(socketRequestBean);
    }
}
