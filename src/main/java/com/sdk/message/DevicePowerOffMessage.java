/*
 * Builds a DevicePowerOffResult from JSON, narrowing the return type.
 */
package com.sdk.message;

import com.google.gson.Gson;
import com.sdk.bean.DevicePowerOffResult;

public class DevicePowerOffMessage extends AbsNotifyMessage{

    @Override
    public DevicePowerOffResult parseResult(String json) {
        // Malformed JSON throws JsonSyntaxException, and nothing here catches it.
        return new Gson().fromJson(json, DevicePowerOffResult.class);
    }
}
