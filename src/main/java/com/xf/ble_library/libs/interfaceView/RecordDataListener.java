/*
 * Callback receiving a raw byte array through recordData, for the implementer.
 */
package com.xf.ble_library.libs.interfaceView;

public interface RecordDataListener {
    void recordData(byte[] data);
}
