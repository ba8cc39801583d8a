package com.android.dazhihui.jni;

/**
 * Stands in for the app's own native library (libdzh, JNI class com.android.dazhihui.jni.DzhNative),
 * which is absent from the tree. Its two decoders unpack the compressed L2 "千档" queue data of the
 * 3012 replies (1000: buy/sell queues, 1001: order volumes). Their format lives only in the native
 * code, so nothing is decoded here: qxpkBuySell answers null (the screen keeps its previous rows)
 * and qxpkWtDetail an empty array (no volumes shown).
 */
public class DzhNative {

    private static final DzhNative INSTANCE = new DzhNative();

    public static DzhNative getInstance() {
        return INSTANCE;
    }

    public byte[] qxpkBuySell(byte[] data) {
        return null;
    }

    public int[] qxpkWtDetail(byte[] data) {
        return new int[0];
    }
}
