package com.xf.ble_library.libs.utils;

public class Utils {
    /**
     * Units step by 1024, so 1536 gives "1.50KB". Negative input always stops at the first unit
     * and prints in B.
     */
    public static String byteToUnit(long totalByte){
        String chn[] = {"B","KB","MB","GB","TB"};
        long scale = 1;
        String ret = null;
        // Pick the largest unit whose next step still exceeds the value
        for(int i = 0; i < chn.length; i ++) {
            long scale_bak = scale;
            scale = (scale << 10);
            if(totalByte < scale) {
                ret = String.format("%.2f%s",(float)totalByte / ((float)0 + scale_bak),chn[i]);
                break;
            }
        }
        // Values beyond the last unit are still shown in the last unit
        if(ret == null) {
            scale = 1;
            // Rebuilds the TB divisor 1024^4, so 2^50 bytes prints as "1024.00TB".
            for (int i = 0; i < chn.length - 1; i ++) {
                scale = (scale << 10);
            }
            ret = String.format("%.2f%s", (float) totalByte / ((float) 0 + scale), chn[chn.length - 1]);
        }
        return ret;
    }

    public static String yesOrNo(boolean b){
        return b ? "是" : "否";
    }
}
