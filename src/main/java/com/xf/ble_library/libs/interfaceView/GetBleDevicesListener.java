/*
 * Callback receiving a String-keyed map of BleDevicesBean values through getBleDevices.
 */
package com.xf.ble_library.libs.interfaceView;

import com.xf.ble_library.libs.db.BleDevicesBean;

import java.util.Map;

public interface GetBleDevicesListener {
    void getBleDevices(Map<String, BleDevicesBean> list);
}
