package com.android.dazhihui.net;

import java.util.ArrayList;
import java.util.List;

/**
 * One packet of a quote-server reply. A reply block is a run of frames laid out like the request
 * frames of PacketRequest.serialize: header byte ('{'), function id u16, flag u8, 0, payload length
 * u16 (low byte first), payload. parse splits a block into one response per frame.
 */
public class PacketResponse implements Response2 {
    /** Number of frames parsed since the last reset (the login reply resets it). */
    private static int receivedCount = 0;

    private Packet packet;
    private Integer requestIndex;

    public PacketResponse() {
    }

    public PacketResponse(Packet packet) {
        this.packet = packet;
    }

    public static synchronized List<PacketResponse> parse(byte[] block) {
        List<PacketResponse> list = new ArrayList<PacketResponse>();
        if (block == null) {
            return list;
        }
        int pos = 0;
        while (pos + 7 <= block.length) {
            int type = (block[pos + 1] & 0xFF) | ((block[pos + 2] & 0xFF) << 8);
            int flag = block[pos + 3] & 0xFF;
            int len = (block[pos + 5] & 0xFF) | ((block[pos + 6] & 0xFF) << 8);
            if (pos + 7 + len > block.length) {
                break;
            }
            byte[] data = new byte[len];
            System.arraycopy(block, pos + 7, data, 0, len);
            list.add(new PacketResponse(new Packet(type, flag, data)));
            receivedCount++;
            pos += 7 + len;
        }
        return list;
    }

    public static synchronized void reset() {
        receivedCount = 0;
    }

    public static synchronized int getReceivedCount() {
        return receivedCount;
    }

    public Packet getPacket() {
        return packet;
    }

    public void setRequestIndex(Integer requestIndex) {
        this.requestIndex = requestIndex;
    }

    /** Zero-based index of this reply among the packets of its request (set by PacketRequest.send). */
    public Integer getRequestIndex() {
        return requestIndex;
    }

    /**
     * A reply packet: its function id and payload (read with PacketReader).
     */
    public static class Packet {
        public int type;
        public int flag;
        public byte[] data;

        public Packet(int type, int flag, byte[] data) {
            this.type = type;
            this.flag = flag;
            this.data = data;
        }
    }
}
