package com.sellelia.sdk.ble.api;

/**
 * Receives file content one packet per call, until last is true.
 */
public interface IFileDataNotifyCallback {
    /**
     *通知返回的文件信息回调
     * @param data 文件信息回调的data域
     * @param dataLength data域的长度
     * @param fileSize 文件大小
     * @param indexId 操作的ID
     * @param last 是否已经最后一包
     * @param isRecord 是否是录音
     */
    void onFileDataNotify(byte[] data, int dataLength, int fileSize, int indexId, boolean last, int isRecord);
}
