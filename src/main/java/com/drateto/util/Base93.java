package com.drateto.util;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Compact numbers of the quote replies. A number is written in base 93 with the digits '!'
 * (0x21, value 0) to '}' (0x7D, value 92), most significant first. A leading '~' makes it
 * negative, and a trailing "~d" (d a decimal digit) places the decimal point d digits from the
 * right. Examples: "!" = 0, "\"" = 1, "\"!" = 93, "~#" = -2, "\"!~2" = 0.93.
 */
public class Base93 {
    private static final int FIRST = 0x21;
    private static final int RADIX = 93;
    private static final BigInteger BIG_RADIX = BigInteger.valueOf(RADIX);

    private Base93() {
    }

    /**
     * The decimal text of an encoded number; "" for null, empty or a text that is not one.
     */
    public static String getDecodeNumber(String encoded) {
        if (encoded == null || encoded.length() == 0) {
            return "";
        }
        String s = encoded;
        boolean negative = s.charAt(0) == '~';
        if (negative) {
            s = s.substring(1);
        }
        int scale = 0;
        int mark = s.indexOf('~');
        if (mark >= 0) {
            if (mark != s.length() - 2 || !Character.isDigit(s.charAt(mark + 1))) {
                return "";
            }
            scale = s.charAt(mark + 1) - '0';
            s = s.substring(0, mark);
        }
        if (s.length() == 0) {
            return "";
        }
        BigInteger value = BigInteger.ZERO;
        for (int i = 0; i < s.length(); i++) {
            int digit = s.charAt(i) - FIRST;
            if (digit < 0 || digit >= RADIX) {
                return "";
            }
            value = value.multiply(BIG_RADIX).add(BigInteger.valueOf(digit));
        }
        if (negative) {
            value = value.negate();
        }
        return new BigDecimal(value, scale).toPlainString();
    }
}
