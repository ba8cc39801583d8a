/*
 * Encrypts or decrypts bytes with AES. The first bytes of one key string serve as both the key and
 * the IV, each zero-padded or cut to 16 bytes. decryptString Base64-decodes a token, decrypts it
 * through aesCrypt in CBC mode without padding, and cuts the plaintext at its first zero byte
 * before turning it into a String.
 */
package com.android.dazhihui.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {

    /**
     * Any failure in key setup, cipher lookup or doFinal is printed and turned into a null return,
     * so callers must check for null instead of catching an exception.
     */
    public static byte[] aesCrypt(final byte[] input, final String key, final String trans, final boolean isEncr) {
        try {
            final SecretKeySpec keySpec = buildKeySpec(key);
            final byte[] iv = buildIv(key);

            Cipher cipher = Cipher.getInstance(trans);
            final IvParameterSpec ivSpec = new IvParameterSpec(iv);
            if (isEncr) {
                cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            } else {
                cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            }
            return cipher.doFinal(input);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    private static SecretKeySpec buildKeySpec(final String key) {
        final byte[] keyBytes = key.getBytes();
        // The key array is always 16 bytes, so AES-128 is used. Key bytes beyond 16 are dropped,
        // and a shorter key leaves the tail zero.
        final byte[] keyBytes32 = new byte[16];
        final int len = keyBytes.length;
        int l = keyBytes32.length;
        for (int i = 0; i < len && i < l; i++) {
            keyBytes32[i] = keyBytes[i];
        }
        return new SecretKeySpec(keyBytes32, "AES");
    }

    private static byte[] buildIv(final String key) {
        final byte[] keyBytes = key.getBytes();
        // This is the same copy as buildKeySpec, so the IV bytes equal the key bytes.
        final byte[] iv = new byte[16];
        final int len = keyBytes.length;
        int l = iv.length;
        for (int i = 0; i < len && i < l; i++) {
            iv[i] = keyBytes[i];
        }
        return iv;
    }

    /**
     * 根据编码后的加密字符串与Key取得解密后的字符串，截至第一个0字节
     *
     * @param token        编码后的加密字符串
     * @param loginSession 密钥
     */
    public static String decryptString(String token, byte[] loginSession) {
        byte[] mTokenBytes = null;
        try {
            // The session bytes become the key through the platform default charset. With
            // NoPadding, the decoded length must be a multiple of 16, or aesCrypt returns null.
            mTokenBytes = aesCrypt(android.util.Base64.decode(token, android.util.Base64.DEFAULT), new String(loginSession), "AES/CBC/NoPadding", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mTokenBytes == null) {
            return null;
        }
        int len = 0;
        // For example, plaintext bytes 'a','b',0,0 give len 2 and the string "ab". With no zero
        // byte, the whole buffer is kept.
        for (int i = 0; i < mTokenBytes.length; i++) {
            if (mTokenBytes[i] == 0) {
                break;
            } else {
                len++;
            }
        }
        byte[] rslt = new byte[len];
        for (int i = 0; i < rslt.length; i++) {
            rslt[i] = mTokenBytes[i];
        }
        return new String(rslt);

    }
}
