/*
 * Single-method callback taking a DiskMountResult, the type DiskMountMessage parses from JSON.
 */
package com.sdk.interfaceview;

import com.sdk.bean.DiskMountResult;

public interface DiskMountListener {
    void onDiskMountNotify(DiskMountResult result);
}
