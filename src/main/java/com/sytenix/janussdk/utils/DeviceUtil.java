/*
 * Collects platform, brand, model, OS release, API level and SDK version name into one JSON
 * string.
 */
package com.sytenix.janussdk.utils;

import android.os.Build;

import com.sytenix.janussdk.BuildConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device as the SIP registration's User-Agent header carries it.
 */
public class DeviceUtil {
    public static String getDeviceInfoJson() {
        JSONObject info = new JSONObject();
        try {
            info.put("platform", "Android");
            info.put("brand", SystemUtil.getDeviceBrand());
            info.put("model", SystemUtil.getSystemModel());
            info.put("systemVersion", SystemUtil.getSystemVersion());
            info.put("sdkInt", Build.VERSION.SDK_INT);
            info.put("sdkVersion", BuildConfig.VERSION_NAME);
        } catch (JSONException e) {
            LogUtils.e(e);
        }
        return info.toString();
    }
}
