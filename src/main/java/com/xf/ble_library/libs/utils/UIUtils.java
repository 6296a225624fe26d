package com.xf.ble_library.libs.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Small UI helpers. byteToUnit is Utils.byteToUnit, inherited.
 */
public class UIUtils extends Utils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Shown on the main thread from any thread, over the application BleUtils.init received.
     */
    public static void showToast(final String msg) {
        final Context context = BleUtils.getInstance().getApplication();
        if (context == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static String formatTime(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * Display name of a recording from its file name, e.g. "GP_2021_08_31_10_20_30.wav" gives
     * "08月31日10时20分"; a name without that time is returned as it is.
     */
    public static String setData(String soundCode) {
        if (soundCode == null) {
            return "";
        }
        String time = soundCode.replaceAll("^[^0-9]*", "").replaceAll("\\.[^.]*$", "");
        long millis = DateUtils.getInstance().convertToLong(time, DateUtils.TIME_BLE_PEN);
        return millis > 0 ? DateUtils.getInstance().convertToString(millis, DateUtils.FORMAT_FILE_NAME) : soundCode;
    }

    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * HmacSHA1 of appId + timestamp keyed by the secret, as lower-case hex.
     */
    public static String generateSignForTimestamp(String appId, String secret, String timestamp) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA1"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal((appId + timestamp).getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
