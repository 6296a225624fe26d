/*
 * Receives a BatteryAmountResult when the device reports that its battery level is low.
 */
package com.sellelia.sdk.ble.api;

import com.sellelia.sdk.common.util.BatteryAmountResult;

public interface ILowBatteryListener {

    /**
     *
     * @param result 低电量通知
     */
    void onLowBatteryNotify(BatteryAmountResult result);
}
