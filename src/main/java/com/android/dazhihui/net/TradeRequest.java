/*
 * Carries the trade packets, a reply counter and a sequence id used to match replies. pending
 * starts at the packet count, encode resets it to that count before the bytes are built, and every
 * onSend call lowers it by one, never below 0. The sequence id stays -1 until it is set, and
 * NetworkManager only matches replies by id when it is 0 or more.
 */
package com.android.dazhihui.net;

import com.android.dazhihui.ui.delegate.model.Packet;

/**
 * 交易请求：一个或多个交易数据包，发往交易服务器(委托通道)。应答按包逐个以 TradeResponse 返回。
 */
public class TradeRequest extends BaseRequest {
    private Packet[] packets;
    private int sequenceId = -1;
    private int pending;

    public TradeRequest(Packet[] packets) {
        this.packets = packets;
        this.pending = packets == null ? 0 : packets.length;
        this.marketType = MarketType.DELEGATE;
    }

    public Packet[] getPackets() {
        return packets;
    }

    /** 组成发送的字节(加密、压缩、包头)。 */
    public byte[] encode() {
        // Resetting here means an encoded request counts all of its packets again, even if it was
        // sent before.
        pending = packets == null ? 0 : packets.length;
        return Packet.encodePackets(packets, this);
    }

    /** 新版/会话模式下保存请求序列号，用于匹配应答 */
    public void setSequenceId(int sequenceId) {
        this.sequenceId = sequenceId;
    }

    public int getSequenceId() {
        return sequenceId;
    }

    /** 是否还有未收到应答的包 */
    public boolean hasPending() {
        return pending > 0;
    }

    @Override
    public void onSend() {
        // With three packets, three onSend calls bring pending to 0 and hasPending becomes false.
        // Any further calls leave it at 0.
        if (pending > 0) {
            pending--;
        }
    }
}
