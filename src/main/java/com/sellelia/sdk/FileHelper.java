package com.sellelia.sdk;

import com.sellelia.sdk.ble.api.IFileGetCallback;
import com.sellelia.sdk.common.consts.ErrorCode;

public class FileHelper {
    private FileHelper() {
    }

    private static class SingInstance {
        private static final FileHelper instance = new FileHelper();
    }

    public static FileHelper getInstance() {
        return SingInstance.instance;
    }

    /**
     * Reports ERROR_BLE_DISCONNECTED without using an operation number when the pen is not
     * connected; otherwise asks BleHelper for the file.
     */
    public void getFile(String fileName, int chunkSize, int startChunk, int endChunk, IFileGetCallback fileGetCallback) {
        if (!BleHelper.getInstance().isBleConnected()) {
            fileGetCallback.onError(ErrorCode.ERROR_BLE_DISCONNECTED);
        } else {
            BleHelper.getInstance().getFile(fileName, chunkSize, startChunk, endChunk, fileGetCallback);
        }
    }
}
