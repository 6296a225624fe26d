/*
 * Single-method callback taking a MicStatusResult, the type MicStatusMessage parses from JSON.
 */
package com.sdk.interfaceview;

import com.sdk.bean.MicStatusResult;

public interface MicStatusListener {
    void onMicStatusNotify(MicStatusResult result);
}
