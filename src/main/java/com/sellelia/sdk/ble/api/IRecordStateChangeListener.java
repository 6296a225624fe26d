/*
 * Receives a RecordStateResult whenever the device's recording state changes.
 */
package com.sellelia.sdk.ble.api;

import com.sellelia.sdk.common.util.RecordStateResult;

public interface IRecordStateChangeListener {
    /**
     * 录音状态改变事件
     */
    void onStateChange(RecordStateResult recordStateResult);
}
