/*
 * Takes the key answer of a new connection. parseHeaderData reads the body length from header
 * bytes 8 to 11. parseBodyData then stores the key on the shared ConnectManager and moves that
 * manager to the connected state.
 */
package com.android.thinkive.framework.network.packet.handler;

import com.android.thinkive.framework.network.socket.ConnectManager;
import com.android.thinkive.framework.network.socket.SocketRequestBean;
import com.android.thinkive.framework.network.socket.state.ConnectSuccessState;
import com.android.thinkive.framework.util.ArrayUtil;
import com.android.thinkive.framework.util.ByteUtil;

import java.nio.ByteBuffer;

/** Reads the server's AES key (12-byte header, key as body), keeps it and marks the connection ready. */
public class AESPacketHandler implements IPacketHandler {

    private final ConnectManager mConnectManager;
    /**
     * Body length from the last header read. returnDataLength hands it to the reader, so
     * parseHeaderData must run before it.
     */
    private int dataLen;

    public AESPacketHandler(ConnectManager connectManager) {
        mConnectManager = connectManager;
    }

    @Override
    public int returnHeaderLength() {
        return 12;
    }

    @Override
    public int returnDataLength() {
        return dataLen;
    }

    @Override
    public void parseHeaderData(byte[] headerBytes) {
        dataLen = ByteUtil.bytesToInt(ArrayUtil.cutArray(headerBytes, 8, 12));
    }

    @Override
    public void parseBodyData(ByteBuffer contentBuffer, SocketRequestBean socketRequestBean) throws Exception {
        // The length is capped at the bytes left, so get cannot underflow. For example, dataLen 16
        // with 10 bytes left reads 10.
        byte[] key = new byte[Math.min(dataLen, contentBuffer.remaining())];
        contentBuffer.get(key);
        // trim removes leading and trailing characters up to and including space, such as zero
        // padding around the key.
        mConnectManager.setEncryptKey(new String(key, "UTF-8").trim());
        ConnectSuccessState state = new ConnectSuccessState(mConnectManager);
        mConnectManager.setState(state);
        // The key is stored before this flag is set. Requests that the send thread sends once the
        // flag is true therefore already find the key.
        mConnectManager.setIsAuthed(true);
        state.request(mConnectManager);
    }
}
