/*
 * Builds a RestartResult from JSON with a new Gson, narrowing the return type.
 */
package com.sdk.message;

import com.google.gson.Gson;
import com.sdk.bean.RestartResult;

public class RestartMessage extends AbsNotifyMessage{
    @Override
    public RestartResult parseResult(String json) {
        return new Gson().fromJson(json, RestartResult.class);
    }
}
