/*
 * Single-method callback taking a RecordStateResult, the type RecordStateMessage parses from JSON.
 */
package com.sdk.interfaceview;

import com.sdk.bean.RecordStateResult;

public interface RecordStateListener {
    void onStateChange(RecordStateResult result);
}
