package com.sytenix.janussdk.utils;

import com.sytenix.janussdk.BuildConfig;

/**
 * Debug output is on for a debug build or when the app turned the log on.
 */
public class JanusBuildConfigManager {
    public static boolean isDebug() {
        return BuildConfig.DEBUG || LogUtils.isLogOn();
    }
}
