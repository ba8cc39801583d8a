package com.jalvirex.base.security.sm4;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * SM4 block cipher (GB/T 32907) in ECB and CBC, on BouncyCastle's SM4Engine. With the context's
 * padding on, paddingMode 0 is PKCS#7, any other value pads with zero bytes.
 */
public class SM4 {

    private static final int BLOCK = 16;

    public void sm4_setkey_enc(SM4_Context ctx, byte[] key) {
        checkKey(key);
        ctx.mode = 1;
        ctx.sk = key.clone();
    }

    public void sm4_setkey_dec(SM4_Context ctx, byte[] key) {
        checkKey(key);
        ctx.mode = 0;
        ctx.sk = key.clone();
    }

    private static void checkKey(byte[] key) {
        if (key == null || key.length != BLOCK) {
            throw new IllegalArgumentException("SM4 key must be 16 bytes");
        }
    }

    public byte[] sm4_crypt_ecb(SM4_Context ctx, byte[] input, int paddingMode) {
        boolean encrypt = ctx.mode == 1;
        byte[] data = encrypt && ctx.isPadding ? pad(input, paddingMode) : input;
        SM4Engine engine = new SM4Engine();
        engine.init(encrypt, new KeyParameter(ctx.sk));
        byte[] out = new byte[data.length - data.length % BLOCK];
        for (int i = 0; i < out.length; i += BLOCK) {
            engine.processBlock(data, i, out, i);
        }
        return !encrypt && ctx.isPadding ? unpad(out, paddingMode) : out;
    }

    public byte[] sm4_crypt_cbc(SM4_Context ctx, byte[] iv, byte[] input, int paddingMode) {
        boolean encrypt = ctx.mode == 1;
        byte[] data = encrypt && ctx.isPadding ? pad(input, paddingMode) : input;
        SM4Engine engine = new SM4Engine();
        engine.init(encrypt, new KeyParameter(ctx.sk));
        byte[] chain = Arrays.copyOf(iv, BLOCK);
        byte[] out = new byte[data.length - data.length % BLOCK];
        byte[] block = new byte[BLOCK];
        for (int i = 0; i < out.length; i += BLOCK) {
            if (encrypt) {
                for (int j = 0; j < BLOCK; j++) {
                    block[j] = (byte) (data[i + j] ^ chain[j]);
                }
                engine.processBlock(block, 0, out, i);
                System.arraycopy(out, i, chain, 0, BLOCK);
            } else {
                engine.processBlock(data, i, block, 0);
                for (int j = 0; j < BLOCK; j++) {
                    out[i + j] = (byte) (block[j] ^ chain[j]);
                }
                System.arraycopy(data, i, chain, 0, BLOCK);
            }
        }
        return !encrypt && ctx.isPadding ? unpad(out, paddingMode) : out;
    }

    private static byte[] pad(byte[] input, int paddingMode) {
        int p = BLOCK - input.length % BLOCK;
        if (paddingMode != 0 && p == BLOCK) {
            return input;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(input, 0, input.length);
        for (int i = 0; i < p; i++) {
            out.write(paddingMode == 0 ? p : 0);
        }
        return out.toByteArray();
    }

    private static byte[] unpad(byte[] input, int paddingMode) {
        if (input.length == 0) {
            return input;
        }
        if (paddingMode == 0) {
            int p = input[input.length - 1] & 0xff;
            if (p < 1 || p > BLOCK) {
                return input;
            }
            return Arrays.copyOf(input, input.length - p);
        }
        int end = input.length;
        while (end > 0 && input[end - 1] == 0) {
            end--;
        }
        return Arrays.copyOf(input, end);
    }
}
