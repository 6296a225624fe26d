/*
 * Builds a CheckUserIdResult from JSON, returning it as BaseBean through a new Gson instance.
 */
package com.sdk.message;

import com.google.gson.Gson;
import com.sdk.bean.BaseBean;
import com.sdk.bean.CheckUserIdResult;

public class CheckUserIdMessage extends AbsNotifyMessage {
    @Override
    public BaseBean parseResult(String json) {
        // Fields missing from the JSON keep the default values that CheckUserIdResult gives them.
        return new Gson().fromJson(json, CheckUserIdResult.class);
    }
}
