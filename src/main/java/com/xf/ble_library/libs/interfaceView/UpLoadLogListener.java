/*
 * Two-outcome callback: success with no data, or err with a message String.
 */
package com.xf.ble_library.libs.interfaceView;

public interface UpLoadLogListener {
    void success();

    void err(String message);
}
