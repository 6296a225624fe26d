/*
 * Adds a connection flag and a free-form string payload to the base Bluetooth device wrapper.
 */
package com.sellelia.sdk.common.entity;

public class BleDeviceEntity extends BluetoothDeviceEntity {
    /**
     * 连接状态
     */
    private boolean isConnected;

    /**
     * No format is imposed; it holds whatever text the caller stores and is null until set.
     */
    private String data;

    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
