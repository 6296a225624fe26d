/*
 * Encrypts and decrypts UTF-8 text with AES. The key text is hashed to 16 bytes, and the cipher
 * bytes travel as single-line Base64. Decrypting needs the same key text that was used to encrypt.
 */
package com.pelrofen.dlcardscansdk;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a 128-bit key taken from the MD5 of the given key text; the cipher text is Base64.
 */
final class AESEncryptor {
	private AESEncryptor() {
	}

	static String encrypt(String key, String text) throws Exception {
		// PKCS5 padding always adds 1 to 16 bytes. For example, a 5-byte text becomes one 16-byte
		// block, which is 24 Base64 characters, and a 16-byte text becomes 32 bytes, which is 44
		// characters.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, secretKey(key));
		byte[] result = cipher.doFinal(text.getBytes("UTF-8"));
		// NO_WRAP leaves out line breaks, and decrypt decodes with the same flag.
		return new String(Base64.encode(result, Base64.NO_WRAP), "UTF-8");
	}

	static String decrypt(String key, String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, secretKey(key));
		// A wrong key or damaged text makes doFinal throw, usually on the padding check, rather
		// than return garbage.
		byte[] result = cipher.doFinal(Base64.decode(text.getBytes("UTF-8"), Base64.NO_WRAP));
		return new String(result, "UTF-8");
	}

	private static SecretKeySpec secretKey(String key) throws Exception {
		// MD5 always gives 16 bytes, so any key text, even an empty one, yields a 128-bit AES key.
		return new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8")), "AES");
	}
}
