package com.android.thinkive.framework.network.packet;

import com.android.thinkive.framework.network.socket.SocketRequestBean;

/** A request to the info server, framed as RequestPacket describes. */
public class InfoRequestPacket extends RequestPacket {

    public InfoRequestPacket(SocketRequestBean socketRequestBean) {
        super(socketRequestBean);
    }
}
