/*
 * Builds a DiskMountResult from JSON, returning it as BaseBean through a new Gson instance.
 */
package com.sdk.message;

import com.google.gson.Gson;
import com.sdk.bean.BaseBean;
import com.sdk.bean.DiskMountResult;

public class DiskMountMessage extends AbsNotifyMessage{

    @Override
    public BaseBean parseResult(String json) {
        // Gson ignores JSON keys that DiskMountResult has no field for.
        return new Gson().fromJson(json, DiskMountResult.class);
    }
}
