package com.jalvirex.base.security.sm4;

/** State of one SM4 operation: direction (1 encrypt, 0 decrypt), padding, round key material. */
public class SM4_Context {
    public int mode = 1;

    public boolean isPadding = true;

    /** The 128-bit key set by sm4_setkey_enc/dec. */
    public byte[] sk;
}
