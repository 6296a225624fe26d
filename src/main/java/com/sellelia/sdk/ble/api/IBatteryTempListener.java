/*
 * Listener the SDK calls with a BatteryTempResult describing a temperature alert.
 */
package com.sellelia.sdk.ble.api;

import com.sellelia.sdk.common.entity.BatteryTempResult;

public interface IBatteryTempListener {

    /**
     *  电池高温/过温通知
     */
    void onBatteryTempNotify(BatteryTempResult result);
}
