package com.android.dazhihui.jni;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.InflaterInputStream;

/**
 * Stands in for the app's own native library (libdzh, JNI class com.android.dazhihui.jni.DzhNative),
 * which is absent from the tree. Its two decoders unpack the compressed L2 "千档" queue data of the
 * 3012 replies (1000: buy/sell queues, 1001: order volumes). The native format is not known, so
 * they undo the compression the quote stand-in (stubs.ChartReplies) chose: zlib deflate.
 */
public class DzhNative {

    private static final DzhNative INSTANCE = new DzhNative();

    public static DzhNative getInstance() {
        return INSTANCE;
    }

    /**
     * 12 bytes code, the decimals byte, then the deflated queues -> the same 13 bytes followed by
     * i32 buy count, i32 sell count and four i32 a queue; null when the data does not inflate.
     */
    public byte[] qxpkBuySell(byte[] data) {
        return inflate(data, 13);
    }

    /** The deflated order volumes -> i32s (a leading one, then a volume per order). */
    public int[] qxpkWtDetail(byte[] data) {
        byte[] raw = inflate(data, 0);
        int[] values = new int[raw == null ? 0 : raw.length / 4];
        for (int i = 0; i < values.length; i++) {
            values[i] = (raw[i * 4] & 0xFF) | (raw[i * 4 + 1] & 0xFF) << 8 | (raw[i * 4 + 2] & 0xFF) << 16
                    | (raw[i * 4 + 3] & 0xFF) << 24;
        }
        return values;
    }

    private static byte[] inflate(byte[] data, int keep) {
        if (data == null || data.length < keep) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(data, 0, keep);
        try (InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(data, keep, data.length - keep))) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            return null;
        }
        return out.toByteArray();
    }
}
