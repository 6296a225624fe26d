/*
 * Converts the JSON text of a notification into a DevicePowerOffResult with a new Gson instance;
 * NotifyHandlerFactory returns this handler for OPT_NOTIFY_FILE_UPLOAD_ERROR.
 */
package com.sellelia.sdk.common.util;

import com.google.gson.Gson;
import com.sellelia.sdk.common.entity.DevicePowerOffResult;

public class FileUploadFailHandler extends AbsNotifyHandler {
    @Override // com.sellelia.sdk.common.util.AbsNotifyHandler
    public DevicePowerOffResult parseResult(String result) {
        return (DevicePowerOffResult) new Gson().fromJson(result, DevicePowerOffResult.class);
    }
}
