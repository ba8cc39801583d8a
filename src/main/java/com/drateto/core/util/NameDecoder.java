package com.drateto.core.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Text cells of the detail/tick rows come URL-encoded (UTF-8) when they hold names.
 */
public class NameDecoder {
    private NameDecoder() {
    }

    public static String decode(String value) {
        if (value == null || value.indexOf('%') < 0) {
            return value;
        }
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }
}
