package com.sellelia.sdk.ble.api;

/**
 * Has the same shape as IBleFileGetCallback but is a separate type, so the two are not
 * interchangeable.
 */
public interface IFileGetCallback extends IResponseResultCallback{
    /**
     * 获取文件时返回操作ID
     *
     * @param opId 操作ID
     */
    void onOptNumCallback(int opId);
}
