/*
 * Single callback that receives an integer status from its caller.
 */
package com.xf.ble_library.libs.interfaceView;

public interface B1StatusListener {
    void b1Status(int status);
}
