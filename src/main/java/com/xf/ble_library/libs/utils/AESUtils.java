/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding. Text is turned into bytes
 * as UTF-8, and the cipher text is carried as Base64 with no line breaks. Both methods build the
 * key straight from the UTF-8 bytes of the key string. On any failure they log the exception and
 * return null instead of throwing, so callers must check for null.
 */
package com.xf.ble_library.libs.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加解密工具类
 */
public class AESUtils {
    private static final String TAG = AESUtils.class.getSimpleName();
    private static final String KEY_ALGORITHM = "AES";
    private static final String CHARSET_UTF8 = "UTF-8";
    private static final String CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding";
    public static String KEY_AES = "YOUR_AES_KEY_16B";


    public static byte[] base64Decode(String string) {
        // NO_WRAP expects the single-line form that base64Encode produces.
        return Base64.decode(string, Base64.NO_WRAP);
    }

    /**
     * NO_WRAP leaves out newlines, so the encrypted text stays on one line.
     */
    public static String base64Encode(byte[] content) {
        return Base64.encodeToString(content, Base64.NO_WRAP);
    }


    public static String decrypt(String key, String content) {
        try {
            byte[] encrypted = base64Decode(content);
            // The key bytes are used as they are, so their length must be 16, 24 or 32 bytes; any
            // other length makes init throw, and the method then returns null.
            SecretKey secretKey = new SecretKeySpec(key.getBytes(CHARSET_UTF8), KEY_ALGORITHM);
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] decoded = cipher.doFinal(encrypted);

            return new String(decoded, CHARSET_UTF8);
        } catch (Exception e) {
            handleException("decrypt", e);
            // Null here also covers bad Base64, a wrong key and a padding mismatch, so these cases
            // cannot be told apart.
            return null;
        }

    }

    public static String encrypt(String key, String content) {
        try {
            SecretKey secretKey = new SecretKeySpec(key.getBytes(CHARSET_UTF8), KEY_ALGORITHM);
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] encrypted = cipher.doFinal(content.getBytes(CHARSET_UTF8));

            return base64Encode(encrypted);
        } catch (Exception e) {
            handleException("encrypt", e);
            return null;
        }
    }

    private static void handleException(String method, Exception e) {
        e.printStackTrace();
        LogUtil.e(TAG, method + "---->" + e);
    }
}
