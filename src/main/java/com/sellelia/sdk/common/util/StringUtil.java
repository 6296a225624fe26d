/*
 * Treats null or zero-length strings as empty; strings of only whitespace count as non-empty.
 */
package com.sellelia.sdk.common.util;

public class StringUtil {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
