package com.drateto.util;

import java.math.BigInteger;

/**
 * Compact whole numbers of the quote replies, written in base 93, most significant digit first.
 * The digits, in value order, are the printable ASCII characters '!' (0) to '~' without ',' and
 * '|' (those two separate the items of a list cell), followed by U+00A0 (92). Examples: "!" = 0,
 * "\"" = 1, "\"!" = 93.
 */
public class Base93 {
    static final String DIGITS;

    static {
        StringBuilder b = new StringBuilder();
        for (char c = '!'; c <= '~'; c++) {
            if (c != ',' && c != '|') {
                b.append(c);
            }
        }
        DIGITS = b.append('\u00A0').toString();
    }

    private static final BigInteger RADIX = BigInteger.valueOf(DIGITS.length());

    private Base93() {
    }

    /**
     * The decimal text of an encoded number; "" for null, empty or a text that is not one.
     */
    public static String getDecodeNumber(String encoded) {
        if (encoded == null || encoded.length() == 0) {
            return "";
        }
        BigInteger value = BigInteger.ZERO;
        for (int i = 0; i < encoded.length(); i++) {
            int digit = DIGITS.indexOf(encoded.charAt(i));
            if (digit < 0) {
                return "";
            }
            value = value.multiply(RADIX).add(BigInteger.valueOf(digit));
        }
        return value.toString();
    }
}
