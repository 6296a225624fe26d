package com.iflytek.xiot.client.core;

import com.iflytek.xiot.client.XIotMessage;
import com.iflytek.xiot.client.param.HashParam;

/**
 * Callbacks from the device client for topic messages and for remote config and firmware download
 * progress. Message handlers get the whole XIotMessage; the rest get plain result values.
 */
public interface XIotTopicCallback {
    /**
     * 设备属性获取回复
     *
     * @param message 完整消息
     */
    void onPropertyReply(XIotMessage message);

    /**
     * 设备属性修改请求
     *
     * @param message 完整消息
     */
    void onPropertySet(XIotMessage message);

    /**
     * 设备事件回复
     *
     * @param message 完整消息
     */
    void onEventReply(XIotMessage message);

    /**
     * 设备服务设置请求
     *
     * @param message 完整消息
     */
    void onServiceSet(XIotMessage message);

    /**
     * 设备获取属性请求
     *
     * @param message 完整消息
     */
    void onPropertyRequest(XIotMessage message);

    /**
     * 远程下载配置连接回调
     *
     * @param resultCode 连接结果码
     */
    void onRemoteConfig(int resultCode, HashParam params, String data);

    /**
     * 设备固件下载中数据回调
     *
     * @param percent   下载进度
     * @param dowloaded 已经下载总大小
     */
    void onFireWareDownloading(double percent, long dowloaded);


    /**
     * 设备固件下载完成回调
     *
     * @param ret  下载结果
     * @param path 固件存放路径
     */
    void onFireWareDownloaded(int ret, String path);

}
