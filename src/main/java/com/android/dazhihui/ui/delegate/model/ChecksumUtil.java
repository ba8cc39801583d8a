/*
 * Computes a CRC32 over a whole byte array and returns its 32 bits as a signed int.
 */
package com.android.dazhihui.ui.delegate.model;

import java.util.zip.CRC32;

/**
 * 交易包头校验：CRC32。
 */
public final class ChecksumUtil {
    private ChecksumUtil() {
    }

    public static int compute(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data, 0, data.length);
        return (int) crc.getValue();
    }
}
