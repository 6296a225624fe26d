/*
 * Builds a MicStatusResult from JSON with a new Gson, narrowing the return type.
 */
package com.sdk.message;

import com.google.gson.Gson;
import com.sdk.bean.MicStatusResult;

public class MicStatusMessage extends AbsNotifyMessage{

    @Override
    public MicStatusResult parseResult(String json) {
        return new Gson().fromJson(json, MicStatusResult.class);
    }
}
