/*
 * Encrypts text with an RSA public key given as Base64 X.509 data, cutting the input into blocks
 * so text longer than one RSA block fits, and reverses that block-wise with the same key type; it
 * also computes an HMAC-SHA256 tag. Encrypted output is Base64 without line breaks, and decryption
 * expects Base64 bytes back.
 */
package com.android.dazhihui.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaCipher {
	public static String encryptWithPublicKey(String content, String key) {
		
		String cryptedString = null;
		
		try {
			//Get public Key from Base64-encoded String
			byte[] decodedKey = android.util.Base64.decode(key, android.util.Base64.DEFAULT);
			X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(decodedKey);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			RSAPublicKey publicKey = (RSAPublicKey)keyFactory.generatePublic(pubKeySpec);
			//Encrypt String content
			Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			byte[] bytes = content.getBytes("UTF-8");
			int length = bytes.length;
			int inputLength = 0;
			int offset = 0;
			int blockCount = 0;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			//用接口分段加密数据
			while(length > offset) {	
				// The block sizes assume a 1024-bit key: each 128-byte RSA block carries at most
				// 117 plaintext bytes after 11 bytes of PKCS#1 padding. For 200 bytes the loop
				// encrypts 117 and then 83, giving 256 bytes before Base64.
				inputLength = length - offset > 117 ? 117 : length - offset;
				bos.write(cipher.doFinal(bytes, offset, inputLength));
				offset = ++blockCount * 117;
			}
			bos.close();
			cryptedString = android.util.Base64.encodeToString(bos.toByteArray(), android.util.Base64.NO_WRAP);
		} catch(   InvalidKeyException | InvalidKeySpecException | NoSuchAlgorithmException
				 | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException
				 | IOException e) {
			// Key or cipher failures give null instead of throwing.
			cryptedString = null;
		}
		
		return cryptedString;
	}

	public static String decryptWithPublicKey(byte[] crypted, String key) throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		
		String decryptedString = null;
		//Get public Key from Base64-encoded String
		byte[] decodedKey = android.util.Base64.decode(key, android.util.Base64.DEFAULT);
		X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(decodedKey);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		PublicKey publicKey = keyFactory.generatePublic(pubKeySpec);
		//decrypt
		Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, publicKey);
		// The argument holds Base64 text, decoded here; unlike encryption, failures in this method
		// are thrown to the caller.
		crypted = android.util.Base64.decode(crypted, android.util.Base64.DEFAULT);
		int length = crypted.length;
		int inputLength = 0;
		int offset = 0;
		int blockCount = 0;
		byte[] bytes;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		//用接口分段解密数据
		while(length - offset > 0) {
			// Each 128 decoded bytes form one RSA block: 256 bytes decrypt as two blocks whose
			// plaintexts are joined and read as UTF-8.
			inputLength = length - offset > 128 ? 128 : length - offset;
			bos.write(cipher.doFinal(crypted, offset, inputLength));
			offset = ++blockCount * 128;
		}
		bos.close();
		bytes = bos.toByteArray();
		decryptedString = new String(bytes, "UTF-8");		
		return decryptedString;
	}
	

	/**
	 * 会话(三代)包的 32 字节校验：以通信密钥对数据作 HMAC-SHA256。
	 */
	public static byte[] sign(byte[] data, byte[] key) {
		try {
			// Any failure returns 32 zero bytes instead of throwing, keeping the result length
			// fixed.
			javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
			mac.init(new javax.crypto.spec.SecretKeySpec(key, "HmacSHA256"));
			return mac.doFinal(data);
		} catch (Exception e) {
			return new byte[32];
		}
	}
}
