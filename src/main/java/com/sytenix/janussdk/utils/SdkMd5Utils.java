package com.sytenix.janussdk.utils;

import com.sytenix.janussdk.watch.WatchHttpApi;

/**
 * Lower-case hex MD5 of a UTF-8 string; the same digest the platform signs with.
 */
public class SdkMd5Utils {
    public static String md5Encode(String s) {
        return WatchHttpApi.md5Decode(s);
    }
}
