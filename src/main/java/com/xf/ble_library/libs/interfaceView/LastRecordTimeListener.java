/*
 * Callback receiving one String, passed to getLastRecordTime as lastTime.
 */
package com.xf.ble_library.libs.interfaceView;

public interface LastRecordTimeListener {
    void getLastRecordTime(String lastTime);
}
