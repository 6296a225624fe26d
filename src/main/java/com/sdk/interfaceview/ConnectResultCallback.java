/*
 * Callback that is told of a successful connection or gets an integer error code.
 */
package com.sdk.interfaceview;

public interface ConnectResultCallback {
    void connect();
    void onError(int errorCode);
}
