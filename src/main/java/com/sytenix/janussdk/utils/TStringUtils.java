/*
 * Null, empty and whitespace-only strings all count as empty.
 */
package com.sytenix.janussdk.utils;

public class TStringUtils {
    public static boolean isNotEmpty(String s) {
        return s != null && s.trim().length() > 0;
    }
}
