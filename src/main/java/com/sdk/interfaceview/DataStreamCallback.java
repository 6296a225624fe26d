/*
 * Callback for Bluetooth GATT events: connect and disconnect, MTU changes, and reads and writes of
 * descriptors and characteristics. Audio characteristic notifications arrive through
 * onCharacteristicAudioNotify, apart from onCharacteristicChanged. The read and write methods pass
 * the characteristic or descriptor together with an integer status.
 */
package com.sdk.interfaceview;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

public interface DataStreamCallback {
    void onConnected();

    void onDisconnected();

    void onMtuChanged(int mtu);

    void onDescriptorWrite(BluetoothGattDescriptor descriptor, int status);

    void onDescriptorRead(BluetoothGattDescriptor descriptor, int status);

    void onCharacteristicAudioNotify(BluetoothGattCharacteristic characteristic);

    void onCharacteristicChanged(BluetoothGattCharacteristic characteristic);

    void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status);

    void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int status);
}
