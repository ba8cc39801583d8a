package com.android.thinkive.framework.util;

/** Byte-array helpers of the socket packets. */
public class ArrayUtil {

    /** The bytes [from, to) of src as a new array. */
    public static byte[] cutArray(byte[] src, int from, int to) {
        byte[] dest = new byte[to - from];
        System.arraycopy(src, from, dest, 0, to - from);
        return dest;
    }
}
