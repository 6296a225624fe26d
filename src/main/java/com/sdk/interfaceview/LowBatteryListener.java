/*
 * Single-method callback taking a LowPowerResult, the type LowPowerMessage parses from JSON.
 */
package com.sdk.interfaceview;

import com.sdk.bean.LowPowerResult;

public interface LowBatteryListener {
    void onLowBatteryNotify(LowPowerResult result);
}
