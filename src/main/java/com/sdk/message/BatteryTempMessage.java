/*
 * Builds a BatteryTempResult from JSON, creating a new Gson instance on every call.
 */
package com.sdk.message;

import com.google.gson.Gson;
import com.sdk.bean.BaseBean;
import com.sdk.bean.BatteryTempResult;

public class BatteryTempMessage extends AbsNotifyMessage {

    @Override
    public BaseBean parseResult(String json) {
        // Gson returns null for null or empty input and throws JsonSyntaxException on malformed
        // JSON.
        return new Gson().fromJson(json, BatteryTempResult.class);
    }
}
