package com.android.thinkive.framework.network.packet.handler;

import com.android.thinkive.framework.network.socket.SocketRequestBean;
import com.android.thinkive.framework.util.ArrayUtil;
import com.android.thinkive.framework.util.ByteUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Reads the answers to a SpeedPacket. returnSiteMsgType reads the next packet's flag and msgType;
 * for msgType 99 returnSiteBodyStr reads the rest (the SLBRatio), any other packet is read
 * (header rest, then body) by the speed thread through this handler. At most MAX_PACKETS packets
 * are read before the site counts as not answering.
 */
public class SpeedPacketHandler implements IPacketHandler {

    private static final int MAX_PACKETS = 10;

    private final DataInputStream mInputStream;
    private final String mUrlAddress;
    private int mPacketCount;
    private int mOrigDataLen;
    private int mDataLen;

    public SpeedPacketHandler(InputStream inputStream, String urlAddress) {
        mInputStream = new DataInputStream(inputStream);
        mUrlAddress = urlAddress;
    }

    /** The msgType of the next packet (after its 2-byte flag). */
    public int returnSiteMsgType() throws IOException {
        byte[] head = new byte[6];
        mInputStream.readFully(head);
        mPacketCount++;
        return ByteUtil.bytesToInt(ArrayUtil.cutArray(head, 2, 6));
    }

    /** Reads the rest of a msgType 99 packet and returns its body. */
    public String returnSiteBodyStr() throws IOException {
        byte[] rest = new byte[returnHeaderLength()];
        mInputStream.readFully(rest);
        parseHeaderData(rest);
        byte[] body = new byte[Math.max(0, mDataLen)];
        mInputStream.readFully(body);
        return new String(body, "UTF-8");
    }

    public boolean returnSiteEnabled() {
        return mPacketCount < MAX_PACKETS;
    }

    public String getUrlAddress() {
        return mUrlAddress;
    }

    @Override
    public int returnHeaderLength() {
        return 8;
    }

    @Override
    public int returnDataLength() {
        return mDataLen;
    }

    @Override
    public void parseHeaderData(byte[] headerBytes) {
        mOrigDataLen = ByteUtil.bytesToInt(ArrayUtil.cutArray(headerBytes, 0, 4));
        mDataLen = ByteUtil.bytesToInt(ArrayUtil.cutArray(headerBytes, 4, 8));
    }

    @Override
    public void parseBodyData(ByteBuffer contentBuffer, SocketRequestBean socketRequestBean) {
        // packets other than the speed answer are skipped
    }
}
