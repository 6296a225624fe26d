/*
 * Single no-argument callback, success, that signals completion to its implementer.
 */
package com.xf.ble_library.libs.interfaceView;

public interface GetUserInfoListener {
    void success();
}
