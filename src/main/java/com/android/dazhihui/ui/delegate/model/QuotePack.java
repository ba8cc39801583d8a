package com.android.dazhihui.ui.delegate.model;

/**
 * One quote packet sent as it is by QuotePackRequest: its function id and its payload bytes.
 */
public class QuotePack {
    private final int funcId;
    private final byte[] bytes;

    public QuotePack(int funcId, byte[] bytes) {
        this.funcId = funcId;
        this.bytes = bytes != null ? bytes : new byte[0];
    }

    public int getFuncId() {
        return funcId;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
