/*
 * Static helpers for hashing, signing and compressing bytes. The two MD5 variants and sha256_HMAC
 * return lowercase hex, while getSHA256 and hmacSHA256 return Base64 text from Base64Utils.
 * Strings are turned into bytes with the platform default charset. zip5xEncode gzips data and then
 * XORs every byte with GZIP_KEY, and zip5xDecode undoes the XOR before gunzipping, so the two only
 * work as a pair. The hashing and signing methods catch every exception and return an empty string
 * or null instead of throwing.
 */
package com.iflytek.xiot.client.util;

import android.annotation.TargetApi;
import android.os.Build;

import com.iflytek.xiot.thirdparty.Base64Utils;
import com.iflytek.xiot.thirdparty.Sha256Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {

    /**
     * XOR key applied to the gzip data
     */
    public static final byte GZIP_KEY = 0x5;
    public static final String EMPTY = "";
    public static final int BUFFER_SIZE = 1024;

    /**
     * Maps each byte of the 16-byte digest to two characters from the lookup table, giving 32
     * lowercase hex characters. Any exception is swallowed and EMPTY is returned.
     */
    public static final String MD5(String text) {
        final char[] MD5String = { '0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        try {
            byte[] strTemp = text.getBytes();
            MessageDigest mdTemp = MessageDigest
                    .getInstance("MD5");
            mdTemp.update(strTemp);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char strMD5Res[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The byte is sign-extended when promoted to int, so the mask after the shift
                // keeps only the high nibble; for example 0xA3 (-93) yields 'a' and then '3'.
                strMD5Res[k++] = MD5String[byte0 >>> 4 & 0xf];

                strMD5Res[k++] = MD5String[byte0 & 0xf];
            }

            String resultString = new String(strMD5Res);
            return resultString;

        } catch (Exception e) {
        }
        return EMPTY;
    }


    /**
     * Produces the same hex text as MD5 but by arithmetic: a negative byte gets 256 added and
     * values below 16 get a leading "0", so -3 becomes 253, giving "fd", and 5 gives "05".
     */
    public static String Md5(String param) {
        StringBuffer sb = new StringBuffer("");
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(param.getBytes());
            byte b[] = md5.digest();

            int i;

            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                if (i < 0)
                    i += 256;
                if (i < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(i));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // If hashing fails before the loop, the stack trace is printed and "" is returned.
        return sb.toString();
    }

    /**
     * byte[]转换成hex String.
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder md5str = new StringBuilder();
        int digital;
        // A null array yields "".
        for (int i = 0; bytes != null && i < bytes.length; i++) {
            digital = bytes[i];
            if (digital < 0) {
                digital += 256;
            }
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }
        return md5str.toString().toLowerCase();
    }


    /**
     * Hash input string using SHA-256 and encode the digest.
     */
    @TargetApi(26)
    public static String getSHA256(String input) {
        // Returns null if either the hash or the encoding throws.
        byte[] hash = null;
        String base64 = null;

        try {
            hash = Sha256Utils.sha256(input);
            base64 = Base64Utils.encode(hash);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return base64;
    }

    /**
     * Sign string with key in HMAC SHA-256 algorithm.
     */
    @TargetApi(26)
    public static String hmacSHA256(String oriString, String key) {
        // Here the key is the second argument and the MAC is Base64-encoded; "" is returned on
        // failure.
        String encrypted = "";
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            SecretKeySpec secret_key = new SecretKeySpec(key.getBytes(), "HmacSHA256");
            mac.init(secret_key);
            byte[] bytes = mac.doFinal(oriString.getBytes());
            encrypted = Base64Utils.encode(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrypted;
    }

    // HMAC-SHA256，结果为十六进制字符串
    public static String sha256_HMAC(String key, String oriString) {
        // Here the key is the first argument and the 32-byte MAC becomes 64 hex characters via
        // bytesToHex; "" is returned on failure.
        String encrypted = "";
        try {
            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
            SecretKeySpec secret_key = new SecretKeySpec(key.getBytes(), "HmacSHA256");
            sha256_HMAC.init(secret_key);
            byte[] bytes = sha256_HMAC.doFinal(oriString.getBytes());
            encrypted = bytesToHex(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrypted;
    }


    /**
     * Returns null for null input or when an IOException occurs.
     */
    public static byte[] zip5xEncode(byte[] origin) {
        byte[] result = null;
        if (origin != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = null;

            try {
                gzip = new GZIPOutputStream(out);
                gzip.write(origin);
                // finish writes the gzip trailer, so the bytes taken below form a complete stream.
                gzip.finish();
                if (Build.VERSION.SDK_INT < 19) {
                    gzip.flush();
                }

                result = out.toByteArray();
                // XOR is applied to the array returned by toByteArray, and the same key reverses
                // it in zip5xDecode.
                for (int i = 0; i < result.length; i++) {
                    result[i] = (byte) (result[i] ^ GZIP_KEY);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (gzip != null) {
                        gzip.close();
                    }

                    if (out != null) {
                        out.close();
                    }
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }

            }
        }

        return result;
    }

    /**
     * Returns null for null input, or when the data is not a valid XORed gzip stream.
     */
    public static byte[] zip5xDecode(byte[] input) {
        byte[] result = null;
        if (input != null) {

            // The caller's array is changed in place, so after this call it no longer holds the
            // encoded bytes.
            for (int i = 0; i < input.length; i++) {
                input[i] = (byte) (input[i] ^ GZIP_KEY);
            }

            ByteArrayInputStream in = new ByteArrayInputStream(input);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPInputStream gzip = null;

            try {
                gzip = new GZIPInputStream(in);

                byte[] buffer = new byte[BUFFER_SIZE];

                // Reads in BUFFER_SIZE chunks; result is only assigned on end of stream, so an
                // IOException partway through leaves it null.
                while (true) {
                    int offset = gzip.read(buffer, 0, buffer.length);
                    if (offset == -1) {
                        result = out.toByteArray();
                        out.flush();
                        break;
                    }
                    out.write(buffer, 0, offset);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (gzip != null) {
                        gzip.close();
                    }
                    if (in != null) {
                        in.close();
                    }

                    if (out != null) {
                        out.close();
                    }
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }

            }
        }

        return result;
    }

}
