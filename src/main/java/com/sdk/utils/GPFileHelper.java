/*
 * Fetches a file from the device as a singleton front end: it checks the BLE link first and
 * reports ERROR_BLE_DISCONNECTED to the callback when it is down, and otherwise forwards all
 * arguments to GPBleHelper.getFile.
 */
package com.sdk.utils;

import com.sdk.common.consts.ErrorCode;
import com.sdk.interfaceview.FileGetCallback;

public class GPFileHelper {
    private GPFileHelper() {
    }

    private static class SingInstance {
        private static final GPFileHelper instance = new GPFileHelper();
    }

    public static GPFileHelper getInstance() {
        return SingInstance.instance;
    }

    public void getFile(String path, int chunkSize, int startIndex, int endIndex, FileGetCallback fileGetCallback) {

        if (!BleHelpUtils.getInstance().isBleConnected()) {
            // The callback is called directly here, so it must be non-null when the link is down.
            fileGetCallback.onError(ErrorCode.ERROR_BLE_DISCONNECTED);
        } else {
            GPBleHelper.getInstance().getFile(path, chunkSize, startIndex, endIndex, fileGetCallback);
        }
    }
}
