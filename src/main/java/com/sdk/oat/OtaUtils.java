/*
 * Static helpers for unsigned byte conversion, little-endian decoding, hex formatting and finding
 * zero bits in byte arrays.
 */
package com.sdk.oat;

import com.sdk.common.util.BleLog;

public class OtaUtils {
    /**
     * convert byte to integer
     */
    public static int byteToInt(byte b) {
        return b & 0xFF;
    }

    /**
     * convert little end byte array to int
     */
    public static int byteArrayToInt(byte[] b, int offset) {
        // Reads four bytes from offset, lowest byte first; {0x78,0x56,0x34,0x12} gives 0x12345678.
        // The increments change only the local copy of offset.
        return   b[offset++] & 0xFF
                | (b[offset++] & 0xFF) << 8
                | (b[offset++] & 0xFF) << 16
                | (b[offset++] & 0xFF) << 24;
    }

    public static int byteArrayToShort(byte[] b, int offset) {
        // Reads two bytes lowest first and returns them unsigned in an int; {0x34,0x12} gives
        // 0x1234.
        return   b[offset++] & 0xFF
                | (b[offset++] & 0xFF) << 8;
    }

    public static boolean isEmpty(byte[] a) {
        if ( a == null || a.length == 0 ) {
            return true;
        }
        return false;
    }

    public static String byteToString(byte[] a) {
        StringBuilder sb = new StringBuilder();
        if ( ! isEmpty(a) ) {
            for (int i = 0; i < a.length; i++) {
                // For a Byte argument, %02X prints the unsigned value, so -1 becomes "FF"; output
                // is uppercase with no separators.
                sb.append(String.format("%02X", a[i]));
            }
        }
        return sb.toString();
    }

    public static int countZeroBit(byte[] a) {
        int count = 0;
        byte b;
        for ( byte i : a ) {
            b = i;
            // set the lowest zero bit each round until the byte is all ones
            while ( b + 1 != 0 ) {
                // Example: -11 (11110101) becomes -9, then -1, giving a count of 2.
                b = (byte) (b | (b + 1));
                count++;
            }
        }
        return count;
    }

    public static int[] getZeroBitIndexMap(byte[] a) {
        int[] map = new int[countZeroBit(a)];
        int index = 0;
        int i = 0;
        for ( byte e : a ) {
            for ( int k = 0; k < 8; ++k ) {
                // i counts bits across the whole array and bit 0 is the least significant, so
                // {0xFF,0x7F} gives [15].
                if ( (1 << (i % 8) & e ) == 0 ) {
                    map[index++] = i;
                }
                ++i;
            }
        }
        return map;
    }


    public static String hexBuffer2String(byte[] b) {
        String str="";

            for (int i=0; i<b.length; i++) {
                String hex = Integer.toHexString(b[i] & 0xFF);
                if (hex.length() == 1) {
                    hex = '0' + hex;
                }
                // Each byte is written lowercase with a leading space, so {0x0A,0xFF} gives " 0a
                // ff".
                str += " "+hex;
            }

        return str;
    }

    public static void printHexBuffer(String tag, byte[] b) {
        BleLog.v(tag, hexBuffer2String(b) );
    }

}
