/*
 * Parses a record-status notification's JSON into a RecordStateResult with Gson; a null parse
 * result, as Gson gives for null or empty input, is returned as null.
 */
package com.sellelia.sdk.common.util;

import com.google.gson.Gson;

public class RecordStateHandler extends AbsNotifyHandler {
    @Override // com.sellelia.sdk.common.util.AbsNotifyHandler
    public RecordStateResult parseResult(String result) {
        RecordStateResult dt = (RecordStateResult) new Gson().fromJson(result, RecordStateResult.class);
        if (dt == null) {
            return null;
        }
        return dt;
    }
}
