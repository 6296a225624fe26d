/*
 * Receives a DiskMountResult that carries the mount state of the device disk.
 */
package com.sellelia.sdk.ble.api;

import com.sellelia.sdk.common.entity.DiskMountResult;

public interface IDiskMountListener {
    /**
     * 磁盘挂载状态通知
     */
    void onDiskMountNotify(DiskMountResult result);
}
