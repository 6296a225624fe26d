/*
 * Receives Bluetooth's open state as a boolean whenever that state changes.
 */
package com.sellelia.sdk.ble.api;

public interface IBluetoothStateListener {
    void onBluetoothStateChange(boolean isOpen);
}
