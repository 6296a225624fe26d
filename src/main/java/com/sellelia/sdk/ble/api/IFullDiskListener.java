/*
 * Receives a FullDiskResult when device storage is reported as full.
 */
package com.sellelia.sdk.ble.api;

import com.sellelia.sdk.common.entity.FullDiskResult;

public interface IFullDiskListener {
    /**
     * 存储空间已满通知
     */
    void onFullDiskNotify(FullDiskResult result);
}
