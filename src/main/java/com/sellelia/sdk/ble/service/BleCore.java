/*
 * Runs BLE scanning through the legacy BluetoothAdapter.startLeScan callback, passes each result
 * to the registered scan listeners, and tears down a BluetoothGatt handed in from outside.
 * checkBleApplied classifies the adapter as NOT_SUPPORTED, UNOPEN or OPEN and also stores it in
 * mBluetoothAdapter, which startScan, stopScan and disconnect rely on. disconnect closes the held
 * connection and reports ERROR_DEVICE_CONNECT_INTERRUPT to the connect callbacks. A main-looper
 * handler can run disconnect on request, and destroy clears that handler before tearing down. An
 * inner receiver turns adapter state broadcasts into scan stops and on/off notifications.
 */
package com.sellelia.sdk.ble.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sellelia.sdk.ble.api.IBleConnectResultCallback;
import com.sellelia.sdk.ble.api.IBluetoothStateListener;
import com.sellelia.sdk.ble.api.IScanResultListener;
import com.sellelia.sdk.common.consts.BleConstants;
import com.sellelia.sdk.common.consts.ErrorCode;
import com.sellelia.sdk.common.util.DebugLog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BleCore {
    /**
     * Message code for mHandler; posting it runs disconnect on the main thread.
     */
    private static final int MSG_DELAY_DISCONNECT = 1;
    private final String TAG = BleCore.class.getSimpleName();
    private BluetoothAdapter mBluetoothAdapter;
    private List<IBluetoothStateListener> mBluetoothStateListeners;
    private List<IBleConnectResultCallback> mConnectResultCallbacks;
    /**
     * Copy-on-write, so onLeScan iterates over a snapshot, and a listener added by startScan
     * during delivery cannot raise ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<IScanResultListener> mScanResultListeners;
    /**
     * Set only through setBluetoothGatt. disconnect closes it and sets it to null, so a second
     * disconnect only logs.
     */
    private BluetoothGatt mBluetoothGatt;
    /**
     * Set true only in the TURNING_OFF branch for one manufacturer. Once it is true, STATE_OFF
     * skips its stopScan and false notification, because they were already done.
     */
    private boolean isBluetoothDisconnect = false;
    /**
     * Marks a scan that startScan started, so stopScan calls stopLeScan only after a scan was
     * started.
     */
    private boolean isScaning = false;
    /**
     * The same callback instance must go to both startLeScan and stopLeScan, because the adapter
     * identifies the scan to stop by the callback it was started with.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (device != null && !mScanResultListeners.isEmpty()) {
                // The raw advertising bytes are turned into a String with ISO-8859-1, one char per
                // byte. Null listeners are skipped.
                String scanRecordStr = new String(scanRecord, StandardCharsets.ISO_8859_1);
                for (IScanResultListener it : mScanResultListeners) {
                    if (it != null) {
                        it.onResult(device, rssi, scanRecordStr);
                    }
                }
            }
        }
    };
    //用于监听手机蓝牙状态广播的接收器
    private MonitorBluetoothReceiver monitorBluetoothReceiver = null;
    /**
     * Runs on the main looper and acts only on MSG_DELAY_DISCONNECT; destroy removes any pending
     * message before tearing down.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DELAY_DISCONNECT:
                    disconnect();
                    break;
            }
        }
    };

    public BleCore() {
        DebugLog.d(TAG, "BleCore init");
        mBluetoothStateListeners = new ArrayList<>();
        mConnectResultCallbacks = new ArrayList<>();
        mScanResultListeners = new CopyOnWriteArrayList<>();
        registerBluetoothMonitoredBroadcast();
    }

    /**
     * Maps a checkBleApplied result to an error code: NOT_SUPPORTED gives 100001, UNOPEN gives
     * 100002, and anything else, OPEN included, gives ERROR_OTHER (100003).
     */
    private int getErrorCode(int checkCode) {
        int errorCode = ErrorCode.ERROR_OTHER;
        switch (checkCode) {
            case BleConstants.NOT_SUPPORTED:
                errorCode = ErrorCode.ERROR_BLUETOOTH_NOTSUPPORT;
                break;
            case BleConstants.UNOPEN:
                errorCode = ErrorCode.ERROR_BLUETOOTH_UNOPEN;
                break;
            default:
                break;
        }
        return errorCode;
    }

    /**
     * Calls onError on each callback in list order. The list may be the caller-owned one supplied
     * through setmConnectResultCallbacks.
     */
    private void onBleConnectError(int errorCode) {
        DebugLog.d(TAG, "onBleConnectError mConnectResultCallbacks size:" + mConnectResultCallbacks.size());
        if (!mConnectResultCallbacks.isEmpty()) {
            for (IBleConnectResultCallback it : mConnectResultCallbacks) {
                it.onError(errorCode);
            }
        }
    }

    /**
     * 创建用于监听手机蓝牙状态广播的接收器
     */
    private synchronized void registerBluetoothMonitoredBroadcast() {
        // Because the method is synchronized and checks for null, only one receiver instance
        // exists until unregister clears the reference.
        if (monitorBluetoothReceiver == null) {
            monitorBluetoothReceiver = new MonitorBluetoothReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        }
    }

    /**
     * 注销广播
     */
    private void unregister() {
        if (monitorBluetoothReceiver != null) {
            monitorBluetoothReceiver = null;
        }
    }

    /**
     * Also stores the adapter in mBluetoothAdapter. A null manager returns NOT_SUPPORTED without
     * touching the field. Otherwise a null adapter gives NOT_SUPPORTED, a disabled adapter gives
     * UNOPEN, and an enabled one gives OPEN.
     */
    public int checkBleApplied(BluetoothManager bluetoothManager) {
        int checkResult = BleConstants.NOT_SUPPORTED;
        if (bluetoothManager != null) {
            mBluetoothAdapter = bluetoothManager.getAdapter();
            if (mBluetoothAdapter != null) {
                if (!mBluetoothAdapter.isEnabled()) {
                    checkResult = BleConstants.UNOPEN;
                } else {
                    checkResult = BleConstants.OPEN;
                    DebugLog.d(TAG, "ble opened");
                }
            } else {
                checkResult = BleConstants.NOT_SUPPORTED;
            }
        }
        return checkResult;
    }

    public void destroy() {
        // Pending messages are removed first so that a queued MSG_DELAY_DISCONNECT cannot run
        // after teardown. disconnect then reports the interrupt if a connection was held.
        mHandler.removeCallbacksAndMessages(null);
        unregister();
        disconnect();
        stopScan();
    }

    public synchronized void disconnect() {
        DebugLog.d(TAG, "disconnect");
        // Both the adapter and a connection are needed. Exceptions from disconnect or close are
        // only logged, and the field is nulled either way, so callbacks get
        // ERROR_DEVICE_CONNECT_INTERRUPT once per held connection.
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            DebugLog.e(TAG, "BluetoothAdapter not initialized");
        } else {
            try {
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
                DebugLog.e(TAG, "断开蓝牙连接scan");
            } catch (Exception e) {
                DebugLog.e(TAG, "disconnect fail");
            }
            mBluetoothGatt = null;
            onBleConnectError(ErrorCode.ERROR_DEVICE_CONNECT_INTERRUPT);
        }
    }

    public void notifyBluetoothStateChange(boolean isBluetoothOn) {
        for (IBluetoothStateListener listener : mBluetoothStateListeners) {
            listener.onBluetoothStateChange(isBluetoothOn);
        }
    }

    public void setBluetoothGatt(BluetoothGatt bluetoothGatt) {
        mBluetoothGatt = bluetoothGatt;
    }

    public void setmConnectResultCallbacks(List<IBleConnectResultCallback> callbacks) {
        // Stores the caller's own list object, so later changes the caller makes to that list
        // reach onBleConnectError.
        mConnectResultCallbacks = callbacks;
    }

    public void startScan(IScanResultListener listener, BluetoothManager bluetoothManager) {
        // contains compares with equals, so a listener is kept only once. It is added even when
        // the check below fails, and it stays registered after stopScan.
        if (!mScanResultListeners.contains(listener)) {
            mScanResultListeners.add(listener);
        }
        // bluetoothManager must not be null, because getAdapter is called on it here, before the
        // null check inside checkBleApplied.
        mBluetoothAdapter = bluetoothManager.getAdapter();
        int checkResult = checkBleApplied(bluetoothManager);
        // enable only requests that Bluetooth turn on, and checkResult stays UNOPEN. This call
        // therefore still stops and reports ERROR_BLUETOOTH_UNOPEN (100002), and the caller must
        // call startScan again later.
        if (BleConstants.UNOPEN == checkResult) {
            if (mBluetoothAdapter != null) {
                mBluetoothAdapter.enable();
            }
        }
        if (BleConstants.OPEN != checkResult) {
            stopScan();
            if (listener != null) {
                listener.onError(getErrorCode(checkResult));
            }
        } else {
            DebugLog.d(TAG, "start scan");
            if (mBluetoothAdapter != null) {
                // The flag is set before the scan starts, so stopScan can stop this scan.
                isScaning = true;
                mBluetoothAdapter.startLeScan(mLeScanCallback);
            }
        }
    }

    public void stopScan() {
        if (isScaning && mBluetoothAdapter != null) {
            DebugLog.e(TAG, "stop scan");
            isScaning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    private class MonitorBluetoothReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {

                // -1 is returned when the extra is missing, and it falls through to the default
                // branch.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                switch (blueState) {
                    case BluetoothAdapter.STATE_TURNING_ON:
                        DebugLog.e("蓝牙", "turning on");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        DebugLog.e("蓝牙", "on");
                        notifyBluetoothStateChange(true);
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        // For this one manufacturer, the scan stop and the false notification
                        // happen already at TURNING_OFF, and the flag stops STATE_OFF from
                        // repeating them.
                        if ("Meizu".equalsIgnoreCase(Build.MANUFACTURER)) {
                            isBluetoothDisconnect = true;
                            stopScan();
                            notifyBluetoothStateChange(false);
                        }
                        DebugLog.e("蓝牙", "turning off");
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        DebugLog.e("蓝牙", "off");
                        if (!isBluetoothDisconnect) {
                            stopScan();
                            notifyBluetoothStateChange(false);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
