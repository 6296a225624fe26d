/*
 * Builds a NewRecFileResult from JSON with a new Gson, narrowing the return type.
 */
package com.sdk.message;

import com.google.gson.Gson;
import com.sdk.bean.NewRecFileResult;

public class NewRecFileMessage extends AbsNotifyMessage {
    @Override
    public NewRecFileResult parseResult(String json) {
        return new Gson().fromJson(json, NewRecFileResult.class);
    }
}
