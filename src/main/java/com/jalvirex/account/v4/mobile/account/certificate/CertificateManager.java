package com.jalvirex.account.v4.mobile.account.certificate;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Locale;

/**
 * Digital certificate of the account (60003): makes the key pair and its PKCS#10 request. Needs a
 * licence (config LICENSE) that the vendor verifies; this build has no means to verify one, so
 * getInstance refuses (null) and H5 is told so.
 */
public class CertificateManager {

    private CertificateManager() {
    }

    /** null: the licence is missing or cannot be verified. */
    public static CertificateManager getInstance(Context context, String license) {
        if (TextUtils.isEmpty(license) || !verifyLicense(context, license)) {
            return null;
        }
        return new CertificateManager();
    }

    private static boolean verifyLicense(Context context, String license) {
        // the vendor's licence key is not in the tree: no licence verifies
        return false;
    }

    /** Base64 PKCS#10 request (CN=userId) signed with a new RSA key of that size. */
    public String createP10(Context context, String userId, String signAlgorithm, int keySize) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(keySize);
        KeyPair keyPair = generator.generateKeyPair();
        byte[] name = der(0x30, der(0x31, der(0x30, concat(
                der(0x06, new byte[]{0x55, 0x04, 0x03}),
                der(0x0c, userId.getBytes(StandardCharsets.UTF_8))))));
        byte[] info = der(0x30, concat(new byte[]{0x02, 0x01, 0x00}, name, keyPair.getPublic().getEncoded(),
                new byte[]{(byte) 0xa0, 0x00}));
        Signature signature = Signature.getInstance(signAlgorithm);
        signature.initSign(keyPair.getPrivate());
        signature.update(info);
        byte[] sig = signature.sign();
        byte[] algorithm = der(0x30, concat(
                der(0x06, new byte[]{0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x01,
                        rsaSignatureOidTail(signAlgorithm)}),
                new byte[]{0x05, 0x00}));
        byte[] request = der(0x30, concat(info, algorithm, der(0x03, concat(new byte[]{0x00}, sig))));
        return Base64.encodeToString(request, Base64.NO_WRAP);
    }

    private static byte rsaSignatureOidTail(String signAlgorithm) {
        switch (signAlgorithm.toUpperCase(Locale.ROOT)) {
            case "MD5WITHRSA":
                return 0x04;
            case "SHA224WITHRSA":
                return 0x0e;
            case "SHA256WITHRSA":
                return 0x0b;
            case "SHA384WITHRSA":
                return 0x0c;
            case "SHA512WITHRSA":
                return 0x0d;
            default:
                return 0x05;
        }
    }

    private static byte[] der(int tag, byte[] content) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        int len = content.length;
        if (len < 0x80) {
            out.write(len);
        } else if (len < 0x100) {
            out.write(0x81);
            out.write(len);
        } else {
            out.write(0x82);
            out.write(len >> 8);
            out.write(len & 0xff);
        }
        out.write(content, 0, content.length);
        return out.toByteArray();
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }
}
