/*
 * Single-method callback taking a ChargingStateResult, the type ChargingStateMessage parses from
 * JSON.
 */
package com.sdk.interfaceview;

import com.sdk.bean.ChargingStateResult;

public interface ChargingNotifyListener {
    void onStateChange(ChargingStateResult result);
}
