/*
 * Wraps an Android BluetoothDevice together with display flags for whether it is loading,
 * clickable and kept. The flags are independent booleans, and no rule ties them to each other or
 * to the device.
 */
package com.sellelia.sdk.common.entity;

import android.bluetooth.BluetoothDevice;

/**
 *  可用设备的基类
 */
public class BluetoothDeviceEntity {


    /**
     * 蓝牙设备
     */

    private BluetoothDevice mBluetoothDevice;

    /**
     * 是否正在加载
     */

    private boolean isLoading;

    /**
     * 是否可以点击
     */

    private boolean enableClick = true;


    /**
     * 是否保留该设备
     */

    private boolean isRetain = false;


    /**
     * Returns null until setBluetoothDevice has been called, because no constructor sets the
     * device.
     */
    public BluetoothDevice getBluetoothDevice() {
        return mBluetoothDevice;
    }

    /**
     * enableClick starts true, so a new entry is clickable until cleared. isLoading and isRetain
     * both start false.
     */
    public boolean isEnableClick() {
        return enableClick;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public boolean isRetain() {
        return isRetain;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        mBluetoothDevice = bluetoothDevice;
    }

    public void setEnableClick(boolean enableClick) {
        this.enableClick = enableClick;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public void setRetain(boolean retain) {
        isRetain = retain;
    }
}
