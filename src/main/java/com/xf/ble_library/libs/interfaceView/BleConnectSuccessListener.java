/*
 * Callback pair without arguments: connectSuccess and close, for one implementer.
 */
package com.xf.ble_library.libs.interfaceView;

public interface BleConnectSuccessListener {
    void connectSuccess();

    void close();
}
