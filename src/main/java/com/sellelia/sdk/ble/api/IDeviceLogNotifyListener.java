/*
 * Listener that receives a LogResult describing the state of device log retrieval.
 */
package com.sellelia.sdk.ble.api;

import com.sellelia.sdk.common.entity.LogResult;

public interface IDeviceLogNotifyListener {

    /**
     *  获取日志状态回调
     */
    void onLogNotify(LogResult logResult);
}
