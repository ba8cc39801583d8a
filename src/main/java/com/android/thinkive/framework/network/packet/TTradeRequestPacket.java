package com.android.thinkive.framework.network.packet;

import com.android.thinkive.framework.network.socket.ConnectManager;
import com.android.thinkive.framework.network.socket.SocketRequestBean;

/** A request of the T-trade server: encrypted like the TK bus's. */
public class TTradeRequestPacket extends TKSocketRequestPacket {

    public TTradeRequestPacket(ConnectManager connectManager, SocketRequestBean socketRequestBean) {
        super(connectManager, socketRequestBean);
    }
}
