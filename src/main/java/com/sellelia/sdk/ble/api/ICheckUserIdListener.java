/*
 * Listener handed a CheckUserIdResult that carries the outcome of a user ID check.
 */
package com.sellelia.sdk.ble.api;

import com.sellelia.sdk.common.entity.CheckUserIdResult;

public interface ICheckUserIdListener {

    /**
     *  检查发送配置的udid和设备之间的状态
     */
    void onCheckUserIdNotify(CheckUserIdResult result);
}
