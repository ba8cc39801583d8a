package com.android.thinkive.framework.network.packet.handler;

import com.android.thinkive.framework.network.socket.ConnectManager;
import com.android.thinkive.framework.util.AESUtil;

/** Reads the answers of the TK service bus: bodies are AES-encrypted when the connection has a key. */
public class TKSocketPacketHandler extends ResponsePacketHandler {

    public TKSocketPacketHandler(ConnectManager connectManager) {
        setConnectManager(connectManager);
    }

    @Override
    protected byte[] decryptBody(byte[] body) throws Exception {
        String key = mConnectManager == null ? null : mConnectManager.getEncryptKey();
        if (key == null || key.length() == 0) {
            return body;
        }
        return AESUtil.decrypt(body, key.getBytes("UTF-8"));
    }
}
