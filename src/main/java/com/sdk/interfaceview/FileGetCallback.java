/*
 * Extends BleResultCallback, so implementers must also supply onResult and onError alongside
 * onOptNumCallback.
 */
package com.sdk.interfaceview;

public interface FileGetCallback extends BleResultCallback{
    void onOptNumCallback(int optNum);
}
