package com.android.thinkive.framework.network.packet;

import com.android.thinkive.framework.util.ByteUtil;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The speed-test probe: flag "TK" and a 12-byte header (msgType 98, original and sent length 0);
 * the server answers with a packet of msgType 99 whose body is its SLBRatio.
 */
public class SpeedPacket implements IPacket {

    public static final int MSG_TYPE_SPEED = 98;
    public static final int MSG_TYPE_SPEED_REPLY = 99;

    @Override
    public void sendPacket(OutputStream outputStream) throws IOException {
        outputStream.write("TK".getBytes("ASCII"));
        outputStream.write(ByteUtil.intToBytes(MSG_TYPE_SPEED));
        outputStream.write(ByteUtil.intToBytes(0));
        outputStream.write(ByteUtil.intToBytes(0));
        outputStream.flush();
    }
}
