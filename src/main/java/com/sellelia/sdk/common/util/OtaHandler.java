/*
 * Parses an OTA-mode notification's JSON into an OtaNotifyResult with Gson; the factory returns it
 * for OPT_NOTIFY_UPLOAD_ALREADY_OTA_MODE.
 */
package com.sellelia.sdk.common.util;

import com.google.gson.Gson;
import com.sellelia.sdk.ble.ota.OtaNotifyResult;

public class OtaHandler extends AbsNotifyHandler {
    @Override // com.sellelia.sdk.common.util.AbsNotifyHandler
    public OtaNotifyResult parseResult(String result) {
        return (OtaNotifyResult) new Gson().fromJson(result, OtaNotifyResult.class);
    }
}
