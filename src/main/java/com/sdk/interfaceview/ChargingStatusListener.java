/*
 * Same signature as ChargingNotifyListener: one onStateChange method taking a ChargingStateResult.
 */
package com.sdk.interfaceview;

import com.sdk.bean.ChargingStateResult;

public interface ChargingStatusListener {
    void onStateChange(ChargingStateResult result);
}
