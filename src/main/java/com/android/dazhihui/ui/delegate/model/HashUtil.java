/*
 * Produces a plain MD5 of packet bytes, a lowercase hex MD5 of a string, and an HMAC-MD5 keyed by
 * a session key. The key is fetched once from Packet and cached in a static field until reset()
 * clears it.
 */
package com.android.dazhihui.ui.delegate.model;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 交易包校验摘要：digest 为 16 字节 MD5；新版(二代)的 sessionDigest 为以会话密钥作 HMAC-MD5。
 */
public final class HashUtil {
    private static byte[] sessionKey;

    private HashUtil() {
    }

    public static byte[] digest(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 字符串 MD5 的小写十六进制 */
    public static String hash(String text) {
        byte[] d = digest(text.getBytes());
        StringBuilder sb = new StringBuilder(32);
        for (byte b : d) {
            // Each byte yields two hex digits, high nibble first, so the 16-byte MD5 always gives
            // 32 characters.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    /** 新版会话校验：HMAC-MD5(会话密钥, data)，密钥取自 Packet.getEncodedKey() */
    public static byte[] sessionDigest(byte[] data) {
        try {
            if (sessionKey == null) {
                sessionKey = Packet.getEncodedKey();
            }
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(sessionKey, "HmacMD5"));
            return mac.doFinal(data);
        } catch (Exception e) {
            // Any failure, including a key that is null or unusable, falls back to plain MD5 of
            // the data.
            return digest(data);
        }
    }

    public static void reset() {
        sessionKey = null;
    }
}
