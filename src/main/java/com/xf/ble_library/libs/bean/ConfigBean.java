/*
 * Configuration response extending BaseResponse, so BaseObserver checks its code before onSuccess.
 * It carries the upload mode, the short-sound filter time and the storage settings.
 */
package com.xf.ble_library.libs.bean;

import com.xf.ble_library.libs.base.mvp.BaseResponse;

public class ConfigBean extends BaseResponse {

    private String dataSource; // 数据上传方式：ctyun_oss（表示天翼云OSS）, ids, “”（表示没开启数据上传）
    private int shortSoundTime;// 过滤短语音标识，单位：秒
    /**
     * A nested settings object that is null when never set.
     */
    private CtyunOSSInfo ctyunOSSInfo;

    public CtyunOSSInfo getCtyunOSSInfo() {
        return ctyunOSSInfo;
    }

    public String getDataSource() {
        return dataSource;
    }

    public int getShortSoundTime() {
        return shortSoundTime;
    }

    public void setCtyunOSSInfo(CtyunOSSInfo ctyunOSSInfo) {
        this.ctyunOSSInfo = ctyunOSSInfo;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public void setShortSoundTime(int shortSoundTime) {
        this.shortSoundTime = shortSoundTime;
    }

}
