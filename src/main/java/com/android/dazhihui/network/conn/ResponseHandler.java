package com.android.dazhihui.network.conn;

import java.io.ByteArrayOutputStream;

/**
 * Turns the bytes read from a socket into whole replies: bytes are kept until they end on a frame
 * boundary, then onReceive gets every complete frame read so far. The default framing is the quote
 * server's: '{' (or 0), function id u16, flag u8, 0, payload length u16, payload, repeated.
 */
public abstract class ResponseHandler {
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    protected abstract void onReceive(byte[] data);

    /**
     * Called by the socket's reader with each block it reads.
     */
    public void receive(byte[] buffer, int length) {
        byte[] ready;
        synchronized (pending) {
            pending.write(buffer, 0, length);
            byte[] all = pending.toByteArray();
            int complete = completeLength(all);
            if (complete <= 0) {
                return;
            }
            ready = new byte[complete];
            System.arraycopy(all, 0, ready, 0, complete);
            pending.reset();
            pending.write(all, complete, all.length - complete);
        }
        onReceive(ready);
    }

    /**
     * Number of leading bytes of data that form complete frames (0 while the first frame is
     * incomplete).
     */
    protected int completeLength(byte[] data) {
        int pos = 0;
        while (pos + 7 <= data.length) {
            int len = (data[pos + 5] & 0xFF) | ((data[pos + 6] & 0xFF) << 8);
            if (pos + 7 + len > data.length) {
                break;
            }
            pos += 7 + len;
        }
        return pos;
    }
}
