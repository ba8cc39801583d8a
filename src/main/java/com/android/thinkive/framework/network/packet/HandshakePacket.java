/*
 * Frames set-up packets for its subclasses, which supply only a message type and a body; the whole
 * packet is built in memory and written in one locked write.
 */
package com.android.thinkive.framework.network.packet;

import com.android.thinkive.framework.util.ByteUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A packet of the connection set-up (random-number check, AES key, login): flag "TK", a 12-byte
 * little-endian header (msgType, original length, body length) and the body.
 */
abstract class HandshakePacket implements IPacket {

    static final int MSG_TYPE_AES = 3;
    static final int MSG_TYPE_AUTH = 4;
    static final int MSG_TYPE_VERIFY_RAND_NUM = 5;

    abstract int msgType();

    abstract byte[] body() throws Exception;

    @Override
    public void sendPacket(OutputStream outputStream) throws IOException {
        byte[] body;
        try {
            // Checked body errors such as a JSONException are wrapped in IOException so the caller
            // handles one exception type.
            body = body();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
        ByteArrayOutputStream packet = new ByteArrayOutputStream(14 + body.length);
        packet.write("TK".getBytes("ASCII"));
        packet.write(ByteUtil.intToBytes(msgType()));
        packet.write(ByteUtil.intToBytes(body.length));
        // The original and sent lengths are equal because set-up bodies are not compressed or
        // encrypted here.
        packet.write(ByteUtil.intToBytes(body.length));
        packet.write(body);
        synchronized (outputStream) {
            outputStream.write(packet.toByteArray());
            outputStream.flush();
        }
    }
}
