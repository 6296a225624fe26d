package com.sellelia.sdk.ble.api;

/**
 * Response callback that also reports the operation ID of a file fetch.
 */
public interface IBleFileGetCallback extends IResponseResultCallback{
    /**
     * 获取文件时返回操作ID
     *
     * @param opId 操作ID
     */
    void onOptNumCallback(int opId);
}
