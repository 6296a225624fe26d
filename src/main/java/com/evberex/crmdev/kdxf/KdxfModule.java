/*
 * Exposes a Bluetooth device library to JavaScript as a React Native module, with four bridge
 * methods that each fetch the current Activity and forward to the BleUtils singleton. toFileList
 * and blueScan first check six runtime permissions and call into the library only when all six are
 * granted. Otherwise they issue a permission request and return without acting, so JavaScript must
 * call again after the user answers. login and toFeedback forward directly with no permission
 * check and no exception handling.
 */
package com.evberex.crmdev.kdxf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;
import android.support.v4.app.ActivityCompat;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.xf.ble_library.libs.utils.BleUtils;

public class KdxfModule extends ReactContextBaseJavaModule {
    /**
     * Same context that was passed to the superclass, kept here for the permission checks.
     */
    private ReactApplicationContext mContext;

    public KdxfModule(ReactApplicationContext context) {
        super(context);
        mContext = context;
    }

    @Override
    public String getName() {
        // JavaScript reaches this module under this name through the React Native bridge.
        return "Kdxf";
    }

    //文件列表
    @ReactMethod
    public void toFileList(String position, String userId) {
        // Fetched on each call because the foreground Activity can change between calls.
        Activity activity = getCurrentActivity();
        try {
            // Each check yields PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for this
            // app.
            int storagePermission = mContext.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
            int bluetoothPermission = mContext.checkCallingOrSelfPermission("android.permission.BLUETOOTH");
            int bluetoothAdminPermission = mContext.checkCallingOrSelfPermission("android.permission.BLUETOOTH_ADMIN");
            int audioSettingsPermission = mContext.checkCallingOrSelfPermission("android.permission.MODIFY_AUDIO_SETTINGS");
            int coarseLocationPermission = mContext.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION");
            int fineLocationPermission = mContext.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION");
            // If storage is missing, one request covers all six permissions. Otherwise only the
            // first missing one is requested, in the order checked. Example: storage and BLUETOOTH
            // granted but BLUETOOTH_ADMIN denied requests only BLUETOOTH_ADMIN, and the location
            // permissions are asked for on a later call.
            if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                // Request code 0 is used by every permission request in this module and in
                // TiPhoneModule.
                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN", "android.permission.MODIFY_AUDIO_SETTINGS", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}, 0);
            } else if (bluetoothPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.BLUETOOTH",}, 0);
            } else if (bluetoothAdminPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.BLUETOOTH_ADMIN",}, 0);
            } else if (audioSettingsPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.MODIFY_AUDIO_SETTINGS",}, 0);
            } else if (coarseLocationPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.ACCESS_COARSE_LOCATION",}, 0);
            } else if (fineLocationPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.ACCESS_FINE_LOCATION",}, 0);
            } else {
                // Reached only when all six permissions are granted; position and userId pass
                // through unchanged.
                BleUtils.getInstance().toFileList(activity, position, userId);
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed, so JavaScript gets no error signal from this
            // method.
            Log.e("KdxfModule", "toFileList failed", e);
        }
    }

    //扫描设备
    @ReactMethod
    public void blueScan() {
        // Uses the same six-permission gate as toFileList, so the scan starts only on a call made
        // after everything is granted.
        Activity activity = getCurrentActivity();
        try {
            int storagePermission = mContext.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
            int bluetoothPermission = mContext.checkCallingOrSelfPermission("android.permission.BLUETOOTH");
            int bluetoothAdminPermission = mContext.checkCallingOrSelfPermission("android.permission.BLUETOOTH_ADMIN");
            int audioSettingsPermission = mContext.checkCallingOrSelfPermission("android.permission.MODIFY_AUDIO_SETTINGS");
            int coarseLocationPermission = mContext.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION");
            int fineLocationPermission = mContext.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION");
            if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN", "android.permission.MODIFY_AUDIO_SETTINGS", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}, 0);
            } else if (bluetoothPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.BLUETOOTH",}, 0);
            } else if (bluetoothAdminPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.BLUETOOTH_ADMIN",}, 0);
            } else if (audioSettingsPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.MODIFY_AUDIO_SETTINGS",}, 0);
            } else if (coarseLocationPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.ACCESS_COARSE_LOCATION",}, 0);
            } else if (fineLocationPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.ACCESS_FINE_LOCATION",}, 0);
            } else {
                BleUtils.getInstance().scan(activity);
            }
        } catch (Exception e) {
            Log.e("KdxfModule", "blueScan failed", e);
        }
    }

    //登录
    @ReactMethod
    public void login(String userId, String pid, String env) {
        Activity activity = getCurrentActivity();
        // The comparison is exact and case-sensitive: only "PROD" selects mode 1, and any other
        // string, including "prod", selects 0. env must be non-null because equals is called on
        // it.
        if (env.equals("PROD")) {
            BleUtils.getInstance().registerData(activity, userId, pid, 1);
        } else {
            BleUtils.getInstance().registerData(activity, userId, pid, 0);
        }
    }

    //问题反馈
    @ReactMethod
    public void toFeedback() {
        Activity activity = getCurrentActivity();
        BleUtils.getInstance().toFeedback(activity);
    }
}
