/*
 * Builds a DebugLogResult from JSON, returning it as BaseBean through a new Gson instance.
 */
package com.sdk.message;

import com.google.gson.Gson;
import com.sdk.bean.BaseBean;
import com.sdk.bean.DebugLogResult;

public class DebugLogMessage extends AbsNotifyMessage{

    @Override
    public BaseBean parseResult(String json) {
        // Null or empty JSON yields null here instead of an empty result.
        return new Gson().fromJson(json, DebugLogResult.class);
    }
}
