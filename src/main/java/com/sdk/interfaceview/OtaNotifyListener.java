/*
 * Single-method callback taking an OtaNotifyResult, the type OtaMessage parses from JSON.
 */
package com.sdk.interfaceview;

import com.sdk.bean.OtaNotifyResult;

public interface OtaNotifyListener {
    void onOtaNotify(OtaNotifyResult result);
}
