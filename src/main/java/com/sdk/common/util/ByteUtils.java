/*
 * Byte-level helpers: little-endian int packing and unpacking, conversion of little-endian 16-bit
 * values to floats, parsing of hex strings into reversed byte order, and a CRC-8 with polynomial
 * 0x07 and initial value 0. The methods are independent and keep no state.
 */
package com.sdk.common.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteUtils {

    /**
     * 从offset开始的4个字节（低字节在前）组成的int
     * @param data
     * @param offset
     * @return
     */
    public static int bytesToInt(byte[] data,int offset) {
        // Example: {0x78,0x56,0x34,0x12} gives 0x12345678. The array needs at least offset+4
        // bytes.
        return (data[offset]&0xff) | ((data[offset + 1]&0xff)<<8) |
                ((data[offset + 2]&0xff)<<16) | ((data[offset + 3]&0xff)<<24);
    }


    /**
     * Keeps only the low 8 bits: 300 gives {44}.
     */
    public static byte[] intToByte(int i) {
        byte[] bt = new byte[1];
        bt[0] = (byte) (0xff & i);
        return bt;
    }


    /*
  * 将int转为低字节在前，高字节在后的byte数组
  */
    public static byte[] int2byte(int n) {
        byte[] b = new byte[4];
        b[0] = (byte) (n & 0xff);
        b[1] = (byte) (n >> 8 & 0xff);
        b[2] = (byte) (n >> 16 & 0xff);
        // Inverse of bytesToInt: 0x12345678 gives {0x78,0x56,0x34,0x12}.
        b[3] = (byte) (n >>> 24);
        return b;
    }

    /**
     * Reads len/2 signed values from byte pairs, unscaled, in the range −32768 to 32767. With an
     * odd len the last byte is ignored.
     */
    public static float[] asFloatArray(byte[] arr, int len) {
        short shts[] = new short[len / 2];
        ByteBuffer.wrap(arr, 0, len).order(ByteOrder.LITTLE_ENDIAN).
                asShortBuffer().get(shts);
        float[] re = new float[len / 2];
        for (int i = 0; i < len / 2; i++) {
            re[i] = shts[i];
        }

        return re;
    }

    /**
     * Returns −1 if section exceeds the array length; otherwise it computes the CRC over the first
     * section bytes. High bits from sign-extending negative bytes never reach the low byte, and
     * the final mask drops them.
     */
    public synchronized static int findCRC(byte[] bytes, int section){
        int crc = 0x00;

        if(section > bytes.length)
            return -1;

        for(int j=0;j<section;j++){
            crc ^= bytes[j];
            for(int i=8;i>0;--i){
                if((crc & 0x80)==0)
                    crc <<= 1;
                else
                    crc = ((crc<<1) ^ 0x07) & 0xff;
            }
        }
        return crc & 0xff;
    }


    /**
     * 用于建立十六进制字符的大写字符表
     */
    private final static String DIGITS = "0123456789ABCDEF";
    /**
     * indexOf gives 0–15 for an uppercase hex digit.
     */
    private static byte charToByte(char name) {
        return (byte) DIGITS.indexOf(name);
    }


    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        // Uppercasing lets lowercase digits match DIGITS.
        hexString = hexString.toUpperCase();
        // With an odd length, the last character is ignored.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            int high = charToByte(hexChars[pos]) << 4;
            int low = charToByte(hexChars[pos + 1]);
            byte value = (byte) (high | low);
            // Stores the bytes in reverse order: "0102" gives {0x02,0x01}.
            d[length - (i + 1)] = value;
        }
        return d;
    }


    /**
     * The same CRC as the two-argument version, taken over the whole array; an empty array gives
     * 0.
     */
    public synchronized static int findCRC(byte[] bytes) {
        int crc = 0x00;           // initial value
        int polynomial = 0x07;

        for (int index = 0; index < bytes.length; index++) {
            crc ^= bytes[index];
            for (int i = 8; i > 0; --i) {
                if ((crc & 0x80) == 0)
                    crc <<= 1;
                else
                    crc = ((crc << 1) ^ polynomial) & 0xff;
            }
        }
        return crc & 0xff;
    }
}
