package com.jalvirex.account.v4.mobile.account.certificate.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Proof of the random challenge of 60003: MD5 (hex) of the random followed by the key. (The
 * vendor's algorithm is not in the tree.)
 */
public class EncryptUtil {

    public static String encode(String rodam, String key) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] digest = md.digest((rodam + key).getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
