/*
 * Single-method callback taking a FullDiskResult, the type FullDiskMessage parses from JSON.
 */
package com.sdk.interfaceview;

import com.sdk.bean.FullDiskResult;

public interface FullDiskListener {
    void onFullDiskNotify(FullDiskResult result);
}
