package com.android.thinkive.framework.network.packet.handler;

import com.android.thinkive.framework.network.socket.ConnectManager;

/** Reads the answers of the T-trade server (encrypted like the TK bus's). */
public class TTradePacketHandler extends TKSocketPacketHandler {

    public TTradePacketHandler(ConnectManager connectManager) {
        super(connectManager);
    }
}
