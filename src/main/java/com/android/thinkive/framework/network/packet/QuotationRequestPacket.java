package com.android.thinkive.framework.network.packet;

import com.android.thinkive.framework.network.socket.SocketRequestBean;

/** A request to a quote server (A, HK, BF, INDEX), framed as RequestPacket describes. */
public class QuotationRequestPacket extends RequestPacket {

    public QuotationRequestPacket(SocketRequestBean socketRequestBean) {
        super(socketRequestBean);
    }
}
