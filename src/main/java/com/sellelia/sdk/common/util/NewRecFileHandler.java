/*
 * Maps the JSON of a new recording file notification to a NewRecFileResult with Gson; the factory
 * returns it for OPT_NOTIFY_NEW_REC_FILE_NAME.
 */
package com.sellelia.sdk.common.util;

import com.google.gson.Gson;
import com.sellelia.sdk.common.entity.NewRecFileResult;

public class NewRecFileHandler extends AbsNotifyHandler {
    @Override // com.sellelia.sdk.common.util.AbsNotifyHandler
    public NewRecFileResult parseResult(String result) {
        return (NewRecFileResult) new Gson().fromJson(result, NewRecFileResult.class);
    }
}
