/*
 * Builds a FileUploadFailResult from JSON, narrowing the return type.
 */
package com.sdk.message;

import com.google.gson.Gson;
import com.sdk.bean.FileUploadFailResult;

public class FileUploadFailMessage extends AbsNotifyMessage{

    @Override
    public FileUploadFailResult parseResult(String json) {
        // Null or empty JSON yields null, so callers must check before use.
        return new Gson().fromJson(json, FileUploadFailResult.class);
    }
}
