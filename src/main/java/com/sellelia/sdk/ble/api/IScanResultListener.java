/*
 * Receives each scanned device with its signal strength and name, or a scan error code.
 */
package com.sellelia.sdk.ble.api;

import android.bluetooth.BluetoothDevice;

public interface IScanResultListener {
    void onResult(BluetoothDevice bluetoothDevice, int rssi, String deviceName);
    void onError(int officialErrorCode);
}
