/*
 * Callback for one GATT link: connect and disconnect, MTU changes, and read, write and change
 * events on characteristics and descriptors, with GATT status passed as an int.
 * onCharacteristicAudioNotify is a separate hook for audio characteristic notifications.
 */
package com.sellelia.sdk.ble.api;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

public interface IBleDataStreamCallback {
    void onConnected();
    void onMtuChanged(int mtu);
    void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status);
    void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int status);
    void onCharacteristicChanged(BluetoothGattCharacteristic characteristic);
    void onCharacteristicAudioNotify(BluetoothGattCharacteristic characteristic);
    void onDescriptorWrite(BluetoothGattDescriptor descriptor, int status);
    void onDescriptorRead(BluetoothGattDescriptor descriptor, int status);
    void onDisconnected();
}
