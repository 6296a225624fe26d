/*
 * Builds a LowPowerResult from JSON with a new Gson, narrowing the return type.
 */
package com.sdk.message;

import com.google.gson.Gson;
import com.sdk.bean.LowPowerResult;

public class LowPowerMessage extends AbsNotifyMessage {
    @Override
    public LowPowerResult parseResult(String json) {
        return new Gson().fromJson(json, LowPowerResult.class);
    }
}
