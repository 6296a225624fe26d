/*
 * Single-method callback taking a DevicePowerOffResult, the type DevicePowerOffMessage parses from
 * JSON.
 */
package com.sdk.interfaceview;

import com.sdk.bean.DevicePowerOffResult;

public interface DevicePowerOffListener {
    void onDevicePowerOffNotify(DevicePowerOffResult result);
}
