/*
 * Reports the outcome of a connection attempt through connected() or an integer error code.
 */
package com.sellelia.sdk.ble.api;

public interface IBleConnectResultCallback {
    void connected();
    void onError(int errorCode);
}
