/*
 * Holds one process-wide key and runs AES-CBC without padding with it; encrypt and decrypt share
 * run, and every failure, including no key or a key cleared by reset, yields null.
 */
package com.android.dazhihui.ui.delegate.model.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 会话(三代)模式的通信密钥：密钥交换后保存，0xAC 包以它 AES-CBC 加解密(序列号作初始向量)。
 */
public final class KeyManager {
    private static byte[] key;

    private KeyManager() {
    }

    public static byte[] getKey() {
        return key;
    }

    public static void setKey(byte[] commKey) {
        key = commKey;
    }

    public static byte[] encrypt(byte[] data, int sequence) {
        return run(Cipher.ENCRYPT_MODE, data, sequence);
    }

    public static byte[] decrypt(byte[] data, int sequence) {
        return run(Cipher.DECRYPT_MODE, data, sequence);
    }

    private static byte[] run(int mode, byte[] data, int sequence) {
        if (key == null) {
            return null;
        }
        try {
            // The AES key is always 16 bytes: a shorter stored key is padded with zero bytes, a
            // longer one cut to its first 16.
            byte[] k = new byte[16];
            System.arraycopy(key, 0, k, 0, Math.min(16, key.length));
            byte[] iv = new byte[16];
            // The sequence is written low byte first, four times over, e.g. 0x01020304 gives 04 03
            // 02 01 repeated across the 16 bytes.
            for (int i = 0; i < 16; i += 4) {
                iv[i] = (byte) sequence;
                iv[i + 1] = (byte) (sequence >>> 8);
                iv[i + 2] = (byte) (sequence >>> 16);
                iv[i + 3] = (byte) (sequence >>> 24);
            }
            // With NoPadding the data length must be a multiple of 16, otherwise doFinal throws
            // and null is returned.
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    public static void reset() {
        key = null;
    }
}
