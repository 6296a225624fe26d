/*
 * Parses a charging-state notification's JSON into ChargingStateResult, building a new Gson on
 * each call.
 */
package com.sellelia.sdk.common.util;

import com.google.gson.Gson;

public class ChargingStateHandler extends AbsNotifyHandler {
    @Override
    public ChargingStateResult parseResult(String result) {
        return new Gson().fromJson(result, ChargingStateResult.class);
    }
}
