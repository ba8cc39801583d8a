package com.android.thinkive.framework.network.packet;

import com.android.thinkive.framework.network.socket.ConnectManager;
import com.android.thinkive.framework.network.socket.SocketRequestBean;
import com.android.thinkive.framework.util.AESUtil;

import java.io.IOException;

/**
 * A request of the TK service bus: the body is AES-encrypted with the key agreed in the
 * random-number check, when the connection has one.
 */
public class TKSocketRequestPacket extends RequestPacket {

    protected final ConnectManager mConnectManager;

    public TKSocketRequestPacket(ConnectManager connectManager, SocketRequestBean socketRequestBean) {
        super(socketRequestBean);
        mConnectManager = connectManager;
    }

    @Override
    protected byte[] encryptBody(byte[] body) throws IOException {
        String key = mConnectManager.getEncryptKey();
        if (key == null || key.length() == 0) {
            return body;
        }
        try {
            return AESUtil.encrypt(body, key.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
