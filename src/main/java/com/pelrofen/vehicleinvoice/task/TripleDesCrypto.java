/*
 * Encrypts and decrypts strings with 3DES in ECB mode with PKCS5 padding, using a single static
 * key decoded from Base64 when the class loads. Plain text is UTF-8, and ciphertext is Base64 with
 * DEFAULT flags. decrypt reverses encrypt exactly. Both methods build a new key and cipher on
 * every call.
 */
package com.pelrofen.vehicleinvoice.task;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * This class provides encryption and decryption  （3DES加解密工具类）
 */
public final class TripleDesCrypto {
    private static byte[] desKey = Base64.decode("YWYtSNDiE6zjmiqklZ7qrWLyr8U7ivv6".getBytes(), Base64.DEFAULT);
    private static byte[] desIV = new byte[] { 0x1, 0x2, 0x3, 0x4, 0x5, 0x6, 0x7, 0x8 };


    // 加密
    public static String encrypt(String value) throws Exception {
        // Despite its name, keyBytes holds the plain text to encrypt.
        final byte[] keyBytes = value.getBytes("UTF-8");
        // DESedeKeySpec uses the first 24 bytes of desKey. A shorter key throws
        // InvalidKeyException.
        final DESedeKeySpec keySpec = new DESedeKeySpec(desKey);
        final SecretKey key = SecretKeyFactory.getInstance("desede").generateSecret(keySpec);
        final Cipher cipher = Cipher.getInstance("desede/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        final byte[] result=cipher.doFinal(keyBytes);
        // DEFAULT flags add line breaks to the Base64 output, and decrypt's Base64.decode accepts
        // them.
        return new String(Base64.encode(result, Base64.DEFAULT), "UTF-8");
    }

    //解密
    public static String decrypt(String originalValue) throws Exception {
        final byte[] originalBytes = Base64.decode(originalValue.getBytes("UTF-8"), Base64.DEFAULT);
        final DESedeKeySpec keySpec = new DESedeKeySpec(desKey);
        final SecretKey key = SecretKeyFactory.getInstance("desede").generateSecret(keySpec);
        final Cipher cipher = Cipher.getInstance("desede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        // doFinal throws when the padding does not check out, for example after decrypting with
        // the wrong key.
        final byte[] result=cipher.doFinal(originalBytes);
        return new String(result,"UTF-8");
    }
}
