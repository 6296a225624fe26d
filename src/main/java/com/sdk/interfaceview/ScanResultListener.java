/*
 * Callback that receives each BluetoothDevice one at a time, or an integer error code.
 */
package com.sdk.interfaceview;

import android.bluetooth.BluetoothDevice;

public interface ScanResultListener {
    void onResult(BluetoothDevice device);

    void onError(int errorCode);
}
