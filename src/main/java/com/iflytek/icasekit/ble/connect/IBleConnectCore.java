/*
 * Contract for a single-device GATT connection: open and close, service discovery, characteristic
 * and descriptor reads and writes, notification and indication toggles, RSSI, MTU, cache refresh
 * and the discovered service list. IBleGattCallback listeners are added and removed in pairs.
 */
package com.iflytek.icasekit.ble.connect;

import android.bluetooth.BluetoothGattService;

import com.iflytek.icasekit.ble.connect.response.IBleGattCallback;

import java.util.ArrayList;
import java.util.UUID;

public interface IBleConnectCore {

    void registerGattResponseListener(IBleGattCallback response);

    void clearGattResponseListener(IBleGattCallback response);

    boolean openGatt();

    void closeGatt();

    boolean discoverService();

    int getCurrentStatus();

    boolean writeCharacteristic(UUID serviceUUID, UUID characterUUID, byte[] value);

    boolean writeCharacteristicWithNoRsp(UUID serviceUUID, UUID characterUUID, byte[] value);

    /**
     * The two toggles report an int, unlike the boolean-returning reads and writes.
     */
    int setCharacteristicIndication(UUID serviceUUID, UUID characterUUID, final boolean enable);

    int setCharacteristicNotification(UUID serviceUUID, UUID characterUUID, final boolean enable);

    boolean writeDescriptor(UUID serviceUUID, UUID characterUUID, UUID descriptorUUID, final byte[] value);

    boolean readCharacteristic(UUID serviceUUID, UUID characterUUID);

    boolean refreshDeviceCache();

    boolean readDescriptor(UUID serviceUUID, UUID characterUUID, UUID descriptorUUID);

    boolean readRemoteRssi();

    boolean requestMtu(int mtu);

    /**
     * Returns the discovered services as an ArrayList of BluetoothGattService.
     */
    ArrayList<BluetoothGattService> getGattProfile();


}
