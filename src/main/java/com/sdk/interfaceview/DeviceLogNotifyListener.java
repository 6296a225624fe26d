/*
 * Single-method callback taking a DebugLogResult, the type DebugLogMessage parses from JSON.
 */
package com.sdk.interfaceview;

import com.sdk.bean.DebugLogResult;

public interface DeviceLogNotifyListener {
    void onLogNotify(DebugLogResult result);
}
