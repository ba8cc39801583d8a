/*
 * Encrypts and decrypts trade packet bodies with AES and no padding, so every input length must be
 * a multiple of 16 bytes. encrypt and decrypt take the key on each call and use ECB mode. The
 * sequence variants use CBC mode with a key cached from Packet.getEncodedKey() and an initial
 * vector built from the packet sequence number. reset() clears that cached key so the next
 * sequence call loads it again.
 */
package com.android.dazhihui.ui.delegate.model;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 交易包加解密：AES-128 无填充(数据已按 16 字节对齐)。
 * encrypt/decrypt 以握手得到的会话密钥 ECB 加密；…WithSequence 为新版，密钥取自 Packet.getEncodedKey()，
 * 以包序列号作 CBC 初始向量。
 */
public final class AesCipher {
    /**
     * Filled on the first sequence call and reused until reset() clears it. If the encoded key
     * changes without a reset, the old key stays in use.
     */
    private static byte[] sequenceKey;

    private AesCipher() {
    }

    public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key16(key), "AES"));
        return cipher.doFinal(data);
    }

    /**
     * Unlike encrypt, which throws, this returns null on any failure, such as a wrong data length,
     * so callers must check the result.
     */
    public static byte[] decrypt(byte[] data, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key16(key), "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] encryptWithSequence(byte[] data, int sequence) {
        return withSequence(Cipher.ENCRYPT_MODE, data, sequence);
    }

    public static byte[] decryptWithSequence(byte[] data, int sequence) {
        return withSequence(Cipher.DECRYPT_MODE, data, sequence);
    }

    private static byte[] withSequence(int mode, byte[] data, int sequence) {
        try {
            if (sequenceKey == null) {
                sequenceKey = key16(Packet.getEncodedKey());
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(mode, new SecretKeySpec(sequenceKey, "AES"), new IvParameterSpec(sequenceIv(sequence)));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Fills 16 bytes by repeating the sequence number's four little-endian bytes four times;
     * sequence 1, for example, gives 01 00 00 00 four times over.
     */
    static byte[] sequenceIv(int sequence) {
        byte[] iv = new byte[16];
        for (int i = 0; i < 16; i += 4) {
            iv[i] = (byte) sequence;
            iv[i + 1] = (byte) (sequence >>> 8);
            iv[i + 2] = (byte) (sequence >>> 16);
            iv[i + 3] = (byte) (sequence >>> 24);
        }
        return iv;
    }

    /**
     * A 16-byte key is used as it is. A shorter key is zero-filled up to 16 bytes, so a 10-byte
     * key gains six zero bytes, and a longer key is cut to its first 16 bytes.
     */
    private static byte[] key16(byte[] key) {
        if (key.length == 16) {
            return key;
        }
        byte[] k = new byte[16];
        System.arraycopy(key, 0, k, 0, Math.min(16, key.length));
        return k;
    }

    public static void reset() {
        sequenceKey = null;
    }
}
