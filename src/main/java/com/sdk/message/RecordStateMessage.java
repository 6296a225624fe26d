/*
 * Builds a RecordStateResult from JSON with a new Gson, narrowing the return type.
 */
package com.sdk.message;

import com.google.gson.Gson;
import com.sdk.bean.RecordStateResult;

public class RecordStateMessage extends AbsNotifyMessage {

    @Override
    public RecordStateResult parseResult(String json) {
        // Null or empty JSON yields null, and malformed JSON throws.
        return new Gson().fromJson(json, RecordStateResult.class);
    }
}
