package com.android.thinkive.framework.network.packet.handler;

import com.android.thinkive.framework.network.socket.SocketRequestBean;

import java.nio.ByteBuffer;

/**
 * Reads one answer of a framework socket: the header (returnHeaderLength bytes after the 2-byte
 * flag) tells the body length; the body is then parsed for its request.
 */
public interface IPacketHandler {

    int returnHeaderLength();

    int returnDataLength();

    void parseHeaderData(byte[] headerBytes);

    void parseBodyData(ByteBuffer contentBuffer, SocketRequestBean socketRequestBean) throws Exception;
}
