/*
 * Callback with three hooks: connect with a BleDevicesBean, destroy, startScan.
 */
package com.xf.ble_library.libs.interfaceView;

import com.xf.ble_library.libs.db.BleDevicesBean;

public interface B1ConnectStatusListener {
    void connect(BleDevicesBean bean);

    void destroy();

    void startScan();
}
