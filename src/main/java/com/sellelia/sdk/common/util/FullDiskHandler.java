/*
 * Parses a disk-full notification's JSON into a FullDiskResult with Gson; a null parse result, as
 * Gson gives for null or empty input, comes back as null.
 */
package com.sellelia.sdk.common.util;

import com.google.gson.Gson;
import com.sellelia.sdk.common.entity.FullDiskResult;

public class FullDiskHandler extends AbsNotifyHandler {
    @Override // com.sellelia.sdk.common.util.AbsNotifyHandler
    public FullDiskResult parseResult(String result) {
        FullDiskResult dt = (FullDiskResult) new Gson().fromJson(result, FullDiskResult.class);
        if (dt == null) {
            return null;
        }
        return dt;
    }
}
