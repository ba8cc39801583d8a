package com.android.thinkive.framework.network.packet.handler;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.network.ResponseListener;
import com.android.thinkive.framework.network.packet.RequestPacket;
import com.android.thinkive.framework.network.socket.ConnectManager;
import com.android.thinkive.framework.network.socket.SocketException;
import com.android.thinkive.framework.network.socket.SocketRequestBean;
import com.android.thinkive.framework.util.ArrayUtil;
import com.android.thinkive.framework.util.ByteUtil;
import com.android.thinkive.framework.util.ZLibUtil;

import org.json.JSONObject;

import java.nio.ByteBuffer;

/**
 * Reads the answers of a connected framework socket. The default layout is the one of
 * RequestPacket (24-byte header: msgType, original length, body length, funcNo, flowNo,
 * responseCode; JSON body, zlib when msgType is 2, decrypted by decryptBody); quote answers
 * (QuotationPacketHandler) have their own. The parsed answer goes to the request's listener on the
 * main thread.
 */
public abstract class ResponsePacketHandler implements IPacketHandler {

    protected ConnectManager mConnectManager;
    protected int msgType;
    protected int dataLen;
    protected int origDataLen;
    protected int funcNo;
    protected int flowNo;
    protected int responseCode;

    public void setConnectManager(ConnectManager connectManager) {
        mConnectManager = connectManager;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public int getFlowNo() {
        return flowNo;
    }

    @Override
    public int returnHeaderLength() {
        return RequestPacket.HEADER_LENGTH;
    }

    @Override
    public int returnDataLength() {
        return dataLen;
    }

    @Override
    public void parseHeaderData(byte[] buffer) {
        msgType = ByteUtil.bytesToInt(ArrayUtil.cutArray(buffer, 0, 4));
        origDataLen = ByteUtil.bytesToInt(ArrayUtil.cutArray(buffer, 4, 8));
        dataLen = ByteUtil.bytesToInt(ArrayUtil.cutArray(buffer, 8, 12));
        funcNo = ByteUtil.bytesToInt(ArrayUtil.cutArray(buffer, 12, 16));
        flowNo = ByteUtil.bytesToInt(ArrayUtil.cutArray(buffer, 16, 20));
        responseCode = ByteUtil.bytesToInt(ArrayUtil.cutArray(buffer, 20, 24));
    }

    /** The body as received; sockets with a key decrypt it (see TKSocketPacketHandler). */
    protected byte[] decryptBody(byte[] body) throws Exception {
        return body;
    }

    @Override
    public void parseBodyData(ByteBuffer contentBuffer, SocketRequestBean socketRequestBean) throws Exception {
        byte[] body = new byte[Math.min(dataLen, contentBuffer.remaining())];
        contentBuffer.get(body);
        body = decryptBody(body);
        if (msgType == RequestPacket.MSG_TYPE_ZLIB) {
            body = ZLibUtil.decompress(body);
        }
        JSONObject result = new JSONObject(new String(body, "UTF-8").trim());
        responseCallBack(socketRequestBean, result, responseCode);
        cacheData(result, socketRequestBean);
    }

    /**
     * Gives the answer to the request's listener on the main thread: onResponse for
     * responseCode 0 (the JSON carries the server's error_no), else onErrorResponse.
     */
    public void responseCallBack(final SocketRequestBean socketRequestBean, final JSONObject result, final int responseCode) {
        if (mConnectManager != null && socketRequestBean != null) {
            mConnectManager.removeRequest(socketRequestBean.getFlowNo());
        }
        if (socketRequestBean == null || socketRequestBean.getResponseListener() == null) {
            return;
        }
        final ResponseListener<JSONObject> listener = socketRequestBean.getResponseListener();
        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (responseCode == 0 && result != null) {
                    listener.onResponse(result);
                } else {
                    String info = result == null ? "" : result.optString("error_info");
                    listener.onErrorResponse(new SocketException(info, responseCode));
                }
            }
        });
    }

    /** Keeps an answer for requests that ask for it (no cache in this framework: nothing to keep). */
    protected void cacheData(JSONObject result, SocketRequestBean socketRequestBean) {
    }
}
