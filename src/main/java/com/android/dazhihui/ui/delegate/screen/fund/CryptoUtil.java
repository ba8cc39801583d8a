/*
 * Encrypts a string with AES in ECB mode without cipher padding and returns the result as
 * unwrapped Base64. encrypt builds its cipher through createCipher, pads the UTF-8 bytes with
 * spaces itself, and logs any failure before rethrowing it unchecked.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.util.Base64;

import com.android.dazhihui.util.Functions;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * 使用AES算法进行加密
 */
public class CryptoUtil {
    /**
     * 加密
     */
    public static String encrypt(String key, String value) {
        try {
            Cipher cipher = createCipher(key, Cipher.ENCRYPT_MODE);
            byte[] data = value.getBytes("UTF-8");
            // NoPadding: the last block is filled with spaces, as SignedRequest pads its content
            byte[] block = Arrays.copyOf(data, (data.length + 15) / 16 * 16);
            // The block length is rounded up to the next multiple of 16: a 20-byte value becomes a
            // 32-byte block whose last 12 bytes are spaces, while a 16-byte value gets no spaces.
            Arrays.fill(block, data.length, block.length, (byte) ' ');
            byte[] bytes = cipher.doFinal(block);
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            Functions.logException(e);
            // Every checked failure, including a key of the wrong length, reaches callers as an
            // IllegalStateException wrapping the cause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 创建加密算法
     */
    private static Cipher createCipher(String key, int mode)
            throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, NoSuchPaddingException {
        // The key's UTF-8 bytes are used as they are, so the key must encode to 16, 24 or 32
        // bytes, or init throws InvalidKeyException.
        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(mode, skeySpec);
        return cipher;
    }

}
