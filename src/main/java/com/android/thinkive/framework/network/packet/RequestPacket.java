/*
 * Builds each socket request packet from its SocketRequestBean: buildBody writes the header fields
 * and parameters as JSON, then sendPacket compresses long bodies, lets subclasses encrypt through
 * encryptBody, prefixes the flag and header and writes it all at once. funcNo is read from the
 * parameters and the flow number comes from the bean.
 */
package com.android.thinkive.framework.network.packet;

import com.android.thinkive.framework.network.socket.SocketRequestBean;
import com.android.thinkive.framework.util.ByteUtil;
import com.android.thinkive.framework.util.ZLibUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/**
 * A request of a framework socket: flag "TK", a 24-byte little-endian header (msgType, original
 * body length, sent body length, funcNo, flowNo, 0) and the body: the request's header fields and
 * parameters as JSON ({"header":{..},"param":{..}}), zlib-compressed (msgType 2) when longer than
 * COMPRESS_SIZE, and encrypted by encryptBody where the socket has a key.
 */
public abstract class RequestPacket implements IPacket {

    public static final int HEADER_LENGTH = 24;
    public static final int MSG_TYPE_PLAIN = 1;
    public static final int MSG_TYPE_ZLIB = 2;
    private static final int COMPRESS_SIZE = 1024;

    protected final SocketRequestBean mSocketRequestBean;

    public RequestPacket(SocketRequestBean socketRequestBean) {
        mSocketRequestBean = socketRequestBean;
    }

    /**
     * Null header or param maps give empty objects, e.g. param {funcNo=301} and no header give
     * {"header":{},"param":{"funcNo":"301"}}; a JSON error becomes an IOException.
     */
    protected byte[] buildBody() throws IOException {
        try {
            JSONObject body = new JSONObject();
            JSONObject header = new JSONObject();
            if (mSocketRequestBean.getHeader() != null) {
                for (Map.Entry<String, String> e : mSocketRequestBean.getHeader().entrySet()) {
                    header.put(e.getKey(), e.getValue());
                }
            }
            JSONObject param = new JSONObject();
            if (mSocketRequestBean.getParam() != null) {
                for (Map.Entry<String, String> e : mSocketRequestBean.getParam().entrySet()) {
                    param.put(e.getKey(), e.getValue());
                }
            }
            body.put("header", header);
            body.put("param", param);
            return body.toString().getBytes("UTF-8");
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    /** The body as sent; sockets with a key encrypt it (see TKSocketRequestPacket). */
    protected byte[] encryptBody(byte[] body) throws IOException {
        return body;
    }

    /**
     * Reads "funcNo", then "funcno", and gives 0 when neither is present or the text is not a
     * number: " 301 " gives 301, "abc" gives 0.
     */
    protected int funcNo() {
        String funcNo = mSocketRequestBean.getParam() == null ? null : mSocketRequestBean.getParam().get("funcNo");
        if (funcNo == null && mSocketRequestBean.getParam() != null) {
            funcNo = mSocketRequestBean.getParam().get("funcno");
        }
        try {
            return funcNo == null ? 0 : Integer.parseInt(funcNo.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void sendPacket(OutputStream outputStream) throws IOException {
        byte[] body = buildBody();
        // Recorded as the original length, taken before compression and encryption change the
        // size.
        int origLength = body.length;
        int msgType = MSG_TYPE_PLAIN;
        // Strictly greater: a 1024-byte body goes plain, while a 1500-byte one is compressed and
        // marked msgType 2 with origLength still 1500.
        if (body.length > COMPRESS_SIZE) {
            body = ZLibUtil.compress(body);
            msgType = MSG_TYPE_ZLIB;
        }
        // Encryption follows compression, so the sent-length field counts the encrypted bytes.
        body = encryptBody(body);
        ByteArrayOutputStream packet = new ByteArrayOutputStream(2 + HEADER_LENGTH + body.length);
        packet.write("TK".getBytes("ASCII"));
        packet.write(ByteUtil.intToBytes(msgType));
        packet.write(ByteUtil.intToBytes(origLength));
        packet.write(ByteUtil.intToBytes(body.length));
        packet.write(ByteUtil.intToBytes(funcNo()));
        packet.write(ByteUtil.intToBytes(mSocketRequestBean.getFlowNo()));
        packet.write(ByteUtil.intToBytes(0));
        packet.write(body);
        // The packet goes out in one write while holding the stream's monitor, so senders that
        // also lock this stream cannot interleave their bytes.
        synchronized (outputStream) {
            outputStream.write(packet.toByteArray());
            outputStream.flush();
        }
    }
}
