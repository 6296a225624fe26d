/*
 * Single-method callback that receives a BatteryTempResult, the type BatteryTempMessage parses
 * from JSON.
 */
package com.sdk.interfaceview;

import com.sdk.bean.BatteryTempResult;

public interface BatteryTempListener {
    void onBatteryTempNotify(BatteryTempResult result);
}
