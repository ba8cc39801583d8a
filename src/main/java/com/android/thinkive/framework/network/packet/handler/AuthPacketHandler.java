/*
 * Takes the login answer of a new connection. parseHeaderData reads the body length from header
 * bytes 8 to 11. parseBodyData decodes the body as UTF-8 JSON and only on success moves the shared
 * ConnectManager to the connected state.
 */
package com.android.thinkive.framework.network.packet.handler;

import com.android.thinkive.framework.network.socket.ConnectManager;
import com.android.thinkive.framework.network.socket.SocketRequestBean;
import com.android.thinkive.framework.network.socket.state.ConnectSuccessState;
import com.android.thinkive.framework.util.ArrayUtil;
import com.android.thinkive.framework.util.ByteUtil;

import org.json.JSONObject;

import java.nio.ByteBuffer;

/**
 * Reads the login answer (12-byte header, JSON body with error_no): error_no 0 marks the
 * connection ready, any other refuses it.
 */
public class AuthPacketHandler implements IPacketHandler {

    private final ConnectManager mConnectManager;
    private int dataLen;

    public AuthPacketHandler(ConnectManager connectManager) {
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
        // The length is capped at the bytes left in the buffer, so a larger dataLen reads a
        // shorter body instead of underflowing.
        byte[] body = new byte[Math.min(dataLen, contentBuffer.remaining())];
        contentBuffer.get(body);
        JSONObject result = new JSONObject(new String(body, "UTF-8"));
        // A missing error_no gives an empty string from optString, so it also counts as a failure.
        // The exception goes to the caller of parseBodyData, and the state and isAuthed stay as
        // they were.
        if (!"0".equals(result.optString("error_no"))) {
            throw new Exception("登录失败：" + result.optString("error_info"));
        }
        ConnectSuccessState state = new ConnectSuccessState(mConnectManager);
        mConnectManager.setState(state);
        mConnectManager.setIsAuthed(true);
        state.request(mConnectManager);
    }
}
