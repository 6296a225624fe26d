/*
 * Builds a FullDiskResult from JSON with a new Gson, narrowing the return type.
 */
package com.sdk.message;

import com.google.gson.Gson;
import com.sdk.bean.FullDiskResult;

public class FullDiskMessage extends AbsNotifyMessage {
    @Override
    public FullDiskResult parseResult(String json) {
        return new Gson().fromJson(json, FullDiskResult.class);
    }
}
