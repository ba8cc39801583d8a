package com.android.thinkive.framework.network.packet;

import com.android.thinkive.framework.network.socket.ConnectManager;
import com.android.thinkive.framework.util.RandomUtil;

import org.json.JSONObject;

/**
 * Random-number check of a new connection: sends the client's random number, the server's (if it
 * gave one) and a new 16-character key; the server answers the client's number encrypted with that
 * key (AES/ECB/NoPadding, or SM4 for vityifyMode 3), which VerifyRandNumPacketHandler checks.
 */
public class VerifyRandNumPacket extends HandshakePacket {

    private static final String KEY_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private final String mClientRandNum;
    private final String mServerRandNum;
    private final String mVityifyMode;
    private final String mEncryptKey;

    public VerifyRandNumPacket(String clientRandNum, String serverRandNum, ConnectManager connectManager) {
        mClientRandNum = clientRandNum;
        mServerRandNum = serverRandNum;
        mVityifyMode = connectManager.getVityifyMode();
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            key.append(KEY_CHARS.charAt(RandomUtil.getRandom(KEY_CHARS.length())));
        }
        mEncryptKey = key.toString();
    }

    public String getEncryptKey() {
        return mEncryptKey;
    }

    @Override
    int msgType() {
        return MSG_TYPE_VERIFY_RAND_NUM;
    }

    @Override
    byte[] body() throws Exception {
        JSONObject body = new JSONObject();
        body.put("clientRandNum", mClientRandNum);
        body.put("serverRandNum", mServerRandNum == null ? "" : mServerRandNum);
        body.put("vityifyMode", mVityifyMode == null ? "2" : mVityifyMode);
        body.put("key", mEncryptKey);
        return body.toString().getBytes("UTF-8");
    }
}
