/*
 * Encrypts and decrypts byte arrays with the SM4 block cipher in ECB mode with padding, returning
 * bytes or strings. Configuration lives in one shared instance held in HOLDER. builder sets the
 * key, resets the hex flag and IV, and returns that same instance, so every caller sees the last
 * key set. Each crypto call derives the key bytes from the current settings and builds a fresh
 * context, so settings must be in place before the call. Failures print a stack trace and return
 * null.
 */
package com.android.thinkive.framework.util;

import android.text.TextUtils;

import com.jalvirex.base.security.ConvertUtil;
import com.jalvirex.base.security.sm4.SM4;
import com.jalvirex.base.security.sm4.SM4_Context;

public class SM4Util {
    /**
     * getInstance checks for 16 characters. The key is used as raw bytes, or decoded from hex when
     * hexString is true.
     */
    private String mSecretKey = "";// 密码
    private String iv = "";// 初始向量
    private boolean hexString = false;//密码是否以16进制数据传递

    /**
     * The key checks throw and catch IllegalArgumentException in the same block, so an empty or
     * wrong-length key only prints a stack trace and the shared instance is still returned.
     */
    public static SM4Util getInstance() {
        try {
            if (TextUtils.isEmpty(HOLDER.INSTANCE.getSecretKey())) {
                throw new IllegalArgumentException("SM4加密key不得为空！");
            } else if (HOLDER.INSTANCE.getSecretKey().length() != 16) {
                throw new IllegalArgumentException("SM4加密key长度必须是16！");
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return HOLDER.INSTANCE;
    }

    public static SM4Util builder(String secretKey) {
        // Keys longer than 16 characters keep only their first 16; for example, a 20-character key
        // drops its last 4. Shorter keys are kept as they are.
        if (null != secretKey && secretKey.length() > 16) {
            secretKey = secretKey.substring(0, 16);
        }
        // This overwrites the shared instance's settings, so a builder call changes the key for
        // every holder of the instance.
        HOLDER.INSTANCE.setSecretKey(secretKey);
        HOLDER.INSTANCE.setHexString(false);
        HOLDER.INSTANCE.setIv("");
        return getInstance();
    }

    static class HOLDER {
        /**
         * INSTANCE is created when HOLDER is first used, and class initialisation runs once, so
         * one instance exists.
         */
        static SM4Util INSTANCE = new SM4Util();
    }

    public String getSecretKey() {
        return mSecretKey;
    }

    public SM4Util setSecretKey(String mSecretKey) {
        this.mSecretKey = mSecretKey;

        return this;
    }

    public String getIv() {
        return iv;
    }

    public SM4Util setIv(String iv) {
        this.iv = iv;
        return this;
    }

    public boolean isHexString() {
        return hexString;
    }

    public SM4Util setHexString(boolean hexString) {
        this.hexString = hexString;
        return this;
    }

    /**
     * 加密
     */
    public byte[] encryptData_ECB_Bytes(byte[] plainText) {
        return encryptData_ECB_Bytes(plainText, 0);
    }

    public byte[] encryptData_ECB_Bytes(byte[] plainText, int offset) {

        try {
            SM4_Context ctx = new SM4_Context();
            ctx.isPadding = true;
            ctx.mode = 1;// 加密
            // Key bytes are hex-decoded when hexString is set; otherwise String.getBytes() uses
            // the platform default charset.
            byte[] keyBytes = isHexString() ? ConvertUtil.hexStringToBytes(getSecretKey()) : getSecretKey().getBytes();
            SM4 sm4 = new SM4();
            sm4.sm4_setkey_enc(ctx, keyBytes);
            // offset is passed unchanged to sm4_crypt_ecb, as in every method here.
            return sm4.sm4_crypt_ecb(ctx, plainText, offset);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String encryptData_ECB_Str(byte[] plainText, String charsetName) {
        return encryptData_ECB_Str(plainText, charsetName, 0);
    }

    /**
     * 加密
     */
    public String encryptData_ECB_Str(byte[] plainText, String charsetName, int offset) {
        try {
            if (null == charsetName) {
                // ISO-8859-1 maps every byte to exactly one char, so binary ciphertext survives as
                // a String and can be recovered with getBytes("ISO-8859-1").
                charsetName = "ISO-8859-1";
            }
            SM4_Context ctx = new SM4_Context();
            ctx.isPadding = true;
            ctx.mode = 1;// 加密
            byte[] keyBytes = isHexString() ? ConvertUtil.hexStringToBytes(getSecretKey()) : getSecretKey().getBytes();
            SM4 sm4 = new SM4();
            sm4.sm4_setkey_enc(ctx, keyBytes);
            String result = new String(sm4.sm4_crypt_ecb(ctx, plainText, offset), charsetName);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String decryptData_ECB_Str(byte[] cipherText, String charsetName) {
        return decryptData_ECB_Str(cipherText, charsetName, 0);
    }

    /**
     * 解密
     */
    public String decryptData_ECB_Str(byte[] cipherText, String charsetName, int offset) {
        try {
            if (null == charsetName) {
                charsetName = "ISO-8859-1";
            }
            SM4_Context ctx = new SM4_Context();
            ctx.isPadding = true;
            ctx.mode = 0;// 解密
            byte[] keyBytes = isHexString() ? ConvertUtil.hexStringToBytes(getSecretKey()) : getSecretKey().getBytes();
            SM4 sm4 = new SM4();
            sm4.sm4_setkey_dec(ctx, keyBytes);
            String result = new String(sm4.sm4_crypt_ecb(ctx, cipherText, offset), charsetName);
            // Null characters left after decryption are removed, so "abc\0\0" becomes "abc". A
            // result that trims to empty is returned as it is.
            if (result.trim().length() > 0) {
                result = result.replaceAll("\0", "");
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解密
     */
    public byte[] decryptData_ECB_Bytes(byte[] cipherText) {
        return decryptData_ECB_Bytes(cipherText, 0);
    }

    /**
     * 解密
     */
    public byte[] decryptData_ECB_Bytes(byte[] cipherText, int offset) {
        try {
            SM4_Context ctx = new SM4_Context();
            ctx.isPadding = true;
            ctx.mode = 0;// 解密
            byte[] keyBytes = isHexString() ? ConvertUtil.hexStringToBytes(getSecretKey()) : getSecretKey().getBytes();
            SM4 sm4 = new SM4();
            sm4.sm4_setkey_dec(ctx, keyBytes);
            // Unlike decryptData_ECB_Str, the returned bytes keep any trailing zero bytes.
            return sm4.sm4_crypt_ecb(ctx, cipherText, offset);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
