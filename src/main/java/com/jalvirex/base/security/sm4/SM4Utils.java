/*
 * Encrypts and decrypts text with the SM4 block cipher in ECB or CBC mode and carries the
 * ciphertext as Base64 strings. The key, the IV and the hexString flag are instance settings that
 * each call reads again. Every call builds its own SM4_Context and SM4, so no cipher state carries
 * over from one call to the next. Each method turns the key (and, for CBC, the IV) into bytes,
 * sets up the context for encryption or decryption, runs the block operation, and returns null
 * instead of throwing when any step fails.
 */
package com.jalvirex.base.security.sm4;

import com.jalvirex.base.security.ConvertUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.util.Base64;

public class SM4Utils {
	/**
	 * Set this before any encrypt or decrypt call. When hexString is false, its bytes come from
	 * String.getBytes() in the platform default charset.
	 */
	private String secretKey = "";
	private String iv = "";
	/**
	 * When true, both secretKey and iv are parsed by ConvertUtil.hexStringToBytes. When false,
	 * their raw character bytes are used.
	 */
	private boolean hexString = false;
	
	public String getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	public String getIv() {
		return iv;
	}

	public void setIv(String iv) {
		this.iv = iv;
	}

	public boolean isHexString() {
		return hexString;
	}

	public void setHexString(boolean hexString) {
		this.hexString = hexString;
	}

	public SM4Utils(){
	}
	
	/****************************ECB模式*********************************/
	
	public String encryptData_ECB(String plainText) {
		// The short forms encode the text as GBK and pass padding mode 0.
		return encryptData_ECB(plainText, "GBK", 0);
	}
	
	/**
	 * ECB模式加密
	 * @param plainText 明文
	 * @param out_encoding
	 * @param paddingMode
	 */
    public String encryptData_ECB(String plainText, String out_encoding, int paddingMode) {
    	// Only a null charset falls back to ISO-8859-1. An unknown charset name throws, and the
    	// method then returns null.
    	if(out_encoding == null) {
    		out_encoding = "ISO-8859-1";
    	}
    	String cipherText = null;
        try{
        	SM4_Context ctx = new SM4_Context();
			ctx.isPadding = true;
			// Encrypt methods set mode 1 together with sm4_setkey_enc, and decrypt methods set
			// mode 0 together with sm4_setkey_dec. Keep each pair together.
			ctx.mode = 1;
			
			//密钥转数组
			byte[] keyBytes = null;
			if (hexString) {
				keyBytes = ConvertUtil.hexStringToBytes(secretKey);
			} else {
				keyBytes = secretKey.getBytes();
			}
			
			//加密操作
			SM4 sm4 = new SM4();
			sm4.sm4_setkey_enc(ctx, keyBytes);
			// The plaintext is encoded with out_encoding here, so decryption needs the same
			// charset to get the text back.
			byte[] encrypted = sm4.sm4_crypt_ecb(ctx, plainText.getBytes(out_encoding), paddingMode);
			cipherText = Base64.encodeToString(encrypted, Base64.DEFAULT);
			if (cipherText != null && cipherText.trim().length() > 0) {
				// Base64.DEFAULT breaks its output into lines. This pattern removes all whitespace
				// so the result is one unbroken string; the empty matches of \s* are replaced with
				// nothing and change nothing.
				Pattern p = Pattern.compile("\\s*|\t|\r|\n");
	            Matcher m = p.matcher(cipherText);
	            cipherText = m.replaceAll("");
			}
        }catch(Exception e){
    		e.printStackTrace();
    		// Any failure ends here, including a null plainText or secretKey, and the caller
    		// receives null.
    		cipherText = null;
        }
        return cipherText;
    }
    
    public String decryptData_ECB(String cipherText) {
    	return decryptData_ECB(cipherText, "GBK", 0);
    }
     
    /**
     * ECB模式解密
     * @param cipherText 密文
     * @param out_encoding
     * @param paddingMode
     */
    public String decryptData_ECB(String cipherText, String out_encoding, int paddingMode) {
    	if(out_encoding == null) {
    		out_encoding = "ISO-8859-1";
    	}
    	String decryptedText = null;
        try{
        	SM4_Context ctx = new SM4_Context();
			ctx.isPadding = true;
			ctx.mode = 0;
			
			byte[] keyBytes = null;
			if (hexString) {
				keyBytes = ConvertUtil.hexStringToBytes(secretKey);
			} else {
				keyBytes = secretKey.getBytes();
			}
			
			SM4 sm4 = new SM4();
			sm4.sm4_setkey_dec(ctx, keyBytes);
			// The input must be Base64 text. Invalid Base64 throws IllegalArgumentException, which
			// is caught below and yields null.
			byte[] decrypted = sm4.sm4_crypt_ecb(ctx, Base64.decode(cipherText, Base64.DEFAULT), paddingMode);
			decryptedText = new String(decrypted,out_encoding);
			
			if (decryptedText != null && decryptedText.trim().length() > 0) {
	            // This removes every NUL character from the text, including any NUL that was part
	            // of the original plaintext.
	            decryptedText = decryptedText.replaceAll("\0", "");
			}
        }catch(Exception e){
    		e.printStackTrace();
    		decryptedText = null;
        }
        return decryptedText;
    }
    
	/****************************CBC模式*********************************/
	
    public String encryptData_CBC(String plainText) {
    	return encryptData_CBC(plainText, "GBK", 0);
    }
    
    /**
     * CBC模式加密
     * @param plainText 明文
     * @param out_encoding
     * @param paddingMode
     */
    public String encryptData_CBC(String plainText, String out_encoding, int paddingMode) {
        if(out_encoding == null) {
        	out_encoding = "ISO-8859-1";
    	}
    	String cipherText = null;
        try{
        	SM4_Context ctx = new SM4_Context();
			ctx.isPadding = true;
			ctx.mode = 1;
			
			byte[] keyBytes;
			byte[] ivBytes;
			if (hexString) {
				keyBytes = ConvertUtil.hexStringToBytes(secretKey);
				// In CBC mode the IV goes through the same hex-or-raw conversion as the key. With
				// hexString true, both must be valid hex.
				ivBytes = ConvertUtil.hexStringToBytes(iv);
			} else {
				keyBytes = secretKey.getBytes();
				ivBytes = iv.getBytes();
			}
			
			SM4 sm4 = new SM4();
			sm4.sm4_setkey_enc(ctx, keyBytes);
			// The IV bytes go straight to sm4_crypt_cbc, so decryption has to use the same iv
			// value that encryption used.
			byte[] encrypted = sm4.sm4_crypt_cbc(ctx, ivBytes, plainText.getBytes(out_encoding), paddingMode);
			cipherText = Base64.encodeToString(encrypted, Base64.DEFAULT);
			if (cipherText != null && cipherText.trim().length() > 0) {
				Pattern p = Pattern.compile("\\s*|\t|\r|\n");
	            Matcher m = p.matcher(cipherText);
	            cipherText = m.replaceAll("");
			}
        }catch(Exception e){
    		e.printStackTrace();
    		cipherText = null;
        }
        return cipherText;
    }
    
    public String decryptData_CBC(String cipherText) {
    	return decryptData_CBC(cipherText, "GBK", 0);
    }
    
    public String decryptData_CBC(String cipherText, String out_encoding, int paddingMode) {
    	if(out_encoding == null) {
        	out_encoding = "ISO-8859-1";
    	}
    	String decryptedText = null;
        try{
        	SM4_Context ctx = new SM4_Context();
			ctx.isPadding = true;
			ctx.mode = 0;
			
			byte[] keyBytes;
			byte[] ivBytes;
			if (hexString) {
				keyBytes = ConvertUtil.hexStringToBytes(secretKey);
				ivBytes = ConvertUtil.hexStringToBytes(iv);
			} else {
				keyBytes = secretKey.getBytes();
				ivBytes = iv.getBytes();
			}
			
			SM4 sm4 = new SM4();
			sm4.sm4_setkey_dec(ctx, keyBytes);
			byte[] decrypted = sm4.sm4_crypt_cbc(ctx, ivBytes, Base64.decode(cipherText, Base64.DEFAULT), paddingMode);
			// The bytes are turned back into text with out_encoding, which must match the charset
			// used when encrypting.
			decryptedText = new String(decrypted,out_encoding);
			
			if (decryptedText != null && decryptedText.trim().length() > 0) {
	            decryptedText = decryptedText.replaceAll("\0", "");
			}
        }catch(Exception e){
    		e.printStackTrace();
    		decryptedText = null;
        }
        return decryptedText;
    }
}
