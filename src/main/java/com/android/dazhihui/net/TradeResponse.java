/*
 * Holds one trade packet, fixed at construction and returned as it is by getPacket.
 */
package com.android.dazhihui.net;

import com.android.dazhihui.ui.delegate.model.Packet;

/**
 * 交易应答：交易服务器返回的一个已解密、解压的数据包。
 */
public class TradeResponse implements Response2 {
    private final Packet packet;

    public TradeResponse(Packet packet) {
        this.packet = packet;
    }

    public Packet getPacket() {
        return packet;
    }
}
