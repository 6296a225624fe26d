/*
 * Listener the SDK calls with a DevicePowerOffResult when the device shuts down.
 */
package com.sellelia.sdk.ble.api;

import com.sellelia.sdk.common.entity.DevicePowerOffResult;

public interface IDevicePowerOffListener {

    /**
     *  设备关机通知
     */
    void onDevicePowerOffNotify(DevicePowerOffResult result);
}
