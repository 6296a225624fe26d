/*
 * Defines a single callback that receives OTA notification results.
 */
package com.sellelia.sdk.ble.ota;

public interface IOtaNotifyListener {

    void onOtaNotify(OtaNotifyResult result);
}
