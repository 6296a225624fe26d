/*
 * Receives a NewRecFileResult when the device announces a new recording file.
 */
package com.sellelia.sdk.ble.api;

import com.sellelia.sdk.common.entity.NewRecFileResult;

public interface INewRecFileNotifyListener {
    /**
     *  新录音文件通知消息
     */
    void onNewRecFileNotify(NewRecFileResult result);
}
