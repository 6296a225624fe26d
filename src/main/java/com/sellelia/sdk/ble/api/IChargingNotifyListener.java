/*
 * Single-method listener that is handed a ChargingStateResult from the common util package.
 */
package com.sellelia.sdk.ble.api;

import com.sellelia.sdk.common.util.ChargingStateResult;

public interface IChargingNotifyListener {
    /**
     * 充电状态改变事件
     */
    void onStateChange(ChargingStateResult chargingStateResult);
}
