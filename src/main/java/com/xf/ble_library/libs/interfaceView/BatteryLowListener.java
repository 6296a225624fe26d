/*
 * Single no-argument callback, onLowMessage, fired by whatever code holds it.
 */
package com.xf.ble_library.libs.interfaceView;

public interface BatteryLowListener {
    void onLowMessage();
}
