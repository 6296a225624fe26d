/*
 * Turns a string map into one canonical string and passes it, with a key string, to a native
 * routine from the "hmac" library. Each entry becomes key=value, the entries are sorted by
 * whole-string order, and they are joined by "&". The static initializer loads that library when
 * the class initializes. The loadLib methods keep their own flag and load only while it is false.
 */
package com.iflytek.util.hmac;

import com.sellelia.sdk.common.util.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class HmacLib {
    private static final String SO_NAME = "hmac";
    public static final int VERSION_1 = 1;
    private static final String SPLIT_CHAR = "&";
    private static boolean mIsLoaded = false;

    static {
        System.loadLibrary("hmac");
    }

    public static native String doFinal(String paramString1, String paramString2);

    /**
     * Returns null for an empty map, a null or empty key, or a version above 1, so every version
     * of 1 or below takes the native path. A null map fails at the log line before any check runs.
     */
    public static String doFinal(Map<String, String> paramMap, String paramString, int paramInt) {
        DebugLog.d("HmacLib", "paramMap: " + paramMap.toString() + ", version:" + paramInt);
        if (paramMap.isEmpty()) {
            return null;
        }

        if ((paramString == null) || (paramString.length() == 0)) {
            return null;
        }

        String str = transParam(paramMap);

        return (paramInt > 1) ? null : doFinal(str, paramString);

    }

    public static void loadLib() {
        if (!mIsLoaded)
            try {
                System.loadLibrary(SO_NAME);
                mIsLoaded = true;
            } catch (Exception localException) {
                localException.printStackTrace();
            }
    }

    public static void loadLib(String soPath) {
        if (!mIsLoaded)
            try {
                System.load(soPath);
                mIsLoaded = true;
            } catch (Exception localException) {
                localException.printStackTrace();
            }
    }

    /**
     * Example: {b=2, a=1} gives "a=1&b=2". A null value is appended as the text "null" by string
     * concatenation.
     */
    private static String transParam(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        ArrayList<String> al = new ArrayList<String>();
        for (String key : map.keySet()) {
            al.add(key + "=" + map.get(key));
        }
        Collections.sort(al, new Comparator<String>() {

            @Override
            public int compare(String str1, String str2) {

                return str1.compareTo(str2);
            }
        });
        StringBuilder result = sb;
        for (String str : al) {
            if (result.length() > 0) {
                result.append(SPLIT_CHAR);
            }
            result.append(str);
        }
        return result.toString();
    }

}
