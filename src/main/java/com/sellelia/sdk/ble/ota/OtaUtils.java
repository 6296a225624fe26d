/*
 * Static byte helpers with no state: they count and locate the zero bits of a byte array, read
 * little-endian 16- and 32-bit values at an offset, and format bytes as hex for logging.
 * getZeroBitIndexMap sizes its result with countZeroBit, and printHexBuffer logs the string that
 * hexBuffer2String builds.
 */
package com.sellelia.sdk.ble.ota;

import com.sellelia.sdk.common.util.DebugLog;

public class OtaUtils {
    /**
     * 统计字节数组中0的个数
     *
     * @param bytes 需要统计的字节数组
     * @return 0的个数
     */
    public static int countZeroBit(byte[] bytes) {
        int count = 0;
        do {
            for (byte it : bytes) {
                // x | (x + 1) sets the lowest zero bit, so each pass turns one 0 into a 1 and the
                // loop ends at all ones (-1). For example, 0xFE takes one pass and 0x00 takes
                // eight.
                while (it + 1 != 0) {
                    it |= it + 1;
                    count++;
                }
            }
        } while (false);
        return count;
    }

    /**
     * byte转int
     */
    public static int byteToInt(byte b){
        return (b & 0xFF);
    }

    /**
     * 将单字节数组转2字节
     * @param array 字节数组
     * @param position 开始位置
     * @return 2字节值
     */
    public static int byteArrayToShort(byte[] array,int position)
    {
        int value = 0;
        // Little-endian: array[position] is the low byte, so {0x34, 0x12} gives 0x1234 (4660), and
        // the result is always 0 to 65535.
        value = (array[position+0] & 0xFF) ;
        value |= ((array[position+1] << 8) & 0xFF00);
        return value;
    }

    /**
     * 将四字节字节数组转四字节
     * @param array 四字节数组
     * @param position 开始位置
     * @return 四字节
     */
    public static int byteArrayToInt(byte[] array,int position)
    {
        int value = 0;
        value = (array[position+0] & 0xFF) ;
        value |= ((array[position+1] << 8) & 0xFF00);
        value |= ((array[position+2] << 16) & 0xFF0000);
        // The top byte keeps its sign bit, so {0x01, 0, 0, 0x80} gives 0x80000001, which is a
        // negative int.
        value |= ((array[position+3] << 24) & 0xFF000000);
        return value;
    }

    /**
     * 返回0值的索引表
     * @param bytes 需要返回的字节数组
     * @return 返回0的索引值
     */
    public static int[] getZeroBitIndexMap(byte[] bytes){
        int[] result;
        {
            result = new int[countZeroBit(bytes)];
            int index = 0;
            int map = 0;
            for (byte it : bytes) {
                for (int pows = 0;pows < 8;pows++){
                    // Bits are read least significant first and index runs on across bytes, so
                    // {0xFF, 0xFD} yields [9]. The array length equals countZeroBit, so the array
                    // fills exactly.
                    if ((1 << index % 8 & it) == 0) {
                        result[map++] = index;
                    }
                    index++;
                }
            }
        }
        return result;
    }

    public static void printHexBuffer(String tag,byte [] buffer) {
        DebugLog.v(tag,hexBuffer2String(buffer));
    }

    public static String hexBuffer2String(byte [] buffer) {
        String s = "";
        for (int i = 0; i < buffer.length; i++) {
            // Each byte becomes two lowercase hex digits after a space, so {0x0A, 0xFF} gives " 0a
            // ff" with a leading space, and an empty array gives "".
            String hex = Integer.toHexString(buffer[i] & 0xFF);
            if (hex.length() == 1)
                hex = '0' + hex;
            s +=  " " + hex;
        }
        return s;
    }

}
