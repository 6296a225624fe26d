/*
 * Single-method callback taking a FileUploadFailResult, the type FileUploadFailMessage parses from
 * JSON.
 */
package com.sdk.interfaceview;

import com.sdk.bean.FileUploadFailResult;

public interface FileUploadFailListener {
    void onFileUploadFailNotify(FileUploadFailResult result);
}
