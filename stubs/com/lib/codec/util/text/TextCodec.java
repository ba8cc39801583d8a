/*
 * Stand-in for the text codec library com.lib.codec (not served by any registry): the string <-> bytes
 * codec DataBuffer uses for its "encrypted" strings, here Base64 (encode bytes to text, decode back).
 */
package com.lib.codec.util.text;

import java.util.Base64;

public final class TextCodec {
    private TextCodec() {
    }

    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String text) {
        return Base64.getDecoder().decode(text);
    }
}
