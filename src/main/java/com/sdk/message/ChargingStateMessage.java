/*
 * Builds a ChargingStateResult from JSON with Gson, narrowing the return type.
 */
package com.sdk.message;

import com.google.gson.Gson;
import com.sdk.bean.ChargingStateResult;

public class ChargingStateMessage extends AbsNotifyMessage {

    @Override
    public ChargingStateResult parseResult(String json) {
        // A fresh Gson is built per call, so no parser state carries over between notifications.
        return new Gson().fromJson(json, ChargingStateResult.class);
    }
}
