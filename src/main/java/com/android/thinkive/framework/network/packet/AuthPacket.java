/*
 * Builds the login packet: a UTF-8 JSON body {"account":..,"pwd":..} that HandshakePacket frames
 * with msgType 4.
 */
package com.android.thinkive.framework.network.packet;

import org.json.JSONObject;

/** Logs the connection in with an account and password (JSON body). */
public class AuthPacket extends HandshakePacket {

    private final String mAccount;
    private final String mPwd;

    public AuthPacket(String account, String pwd) {
        mAccount = account;
        mPwd = pwd;
    }

    @Override
    int msgType() {
        return MSG_TYPE_AUTH;
    }

    @Override
    byte[] body() throws Exception {
        JSONObject body = new JSONObject();
        // org.json's put with a null value removes the key, so a null account or pwd is left out
        // of the body.
        body.put("account", mAccount);
        body.put("pwd", mPwd);
        return body.toString().getBytes("UTF-8");
    }
}
