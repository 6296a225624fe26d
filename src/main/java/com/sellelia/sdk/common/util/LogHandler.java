/*
 * Turns the JSON of a device log upload notification into a LogResult with Gson; null or empty
 * input yields null.
 */
package com.sellelia.sdk.common.util;

import com.google.gson.Gson;
import com.sellelia.sdk.common.entity.LogResult;

public class LogHandler extends AbsNotifyHandler {
    @Override // com.sellelia.sdk.common.util.AbsNotifyHandler
    public LogResult parseResult(String result) {
        return (LogResult) new Gson().fromJson(result, LogResult.class);
    }
}
