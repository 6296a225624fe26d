/*
 * Builds an OtaNotifyResult from JSON with a new Gson, narrowing the return type.
 */
package com.sdk.message;

import com.google.gson.Gson;
import com.sdk.bean.OtaNotifyResult;

public class OtaMessage extends AbsNotifyMessage {
    @Override
    public OtaNotifyResult parseResult(String json) {
        return new Gson().fromJson(json, OtaNotifyResult.class);
    }
}
