package com.android.dazhihui.util;

import java.security.SecureRandom;

/**
 * Makes the local picture-less verify code the trade login shows beside its verify field: four
 * random digits the user has to type back.
 */
public class VerifyCodeGenerator {
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String generate() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            b.append(RANDOM.nextInt(10));
        }
        return b.toString();
    }
}
