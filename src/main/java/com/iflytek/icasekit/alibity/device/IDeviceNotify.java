package com.iflytek.icasekit.alibity.device;

/**
 * 设备监听
 */
public interface IDeviceNotify {

    /**
     * 录音录像状态监听(opt=81001)
     * @param fileName 文件名
     * @param status 0：未录音/像 1：录音录像
     */
    void onRecordStatus(String fileName, int status);

    /**
     * 磁盘满监听(opt=81002)
     * @param diskFull 磁盘满 0：未满，1：满
     */
    void onDiskFullStatus(int diskFull);

    /**
     * 充电监听(opt=81003)
     * @param status    0：未充电，1：正在充电
     */
    void onChargingStatus(int status);

    /**
     * 电池电量监听(opt=81004)
     * @param batLevel  电量等级，为0~5的整数，对应电池ICON显示等级
     */
    void onBatteryStatus(int batLevel);

    /**
     * 录音分段监听(opt=81005)
     * @param fileName  分段前原文件名, 分段后的文件命名为 原文件名_段号.后缀
     */
    void onSliceAudio(String fileName);

    /**
     * OTA状态监听(opt=81006)
     * @param status    0：OTA下载中, 1：双击恢复文件拷贝中, 2：退出OTA模式
     */
    void onOTAStatus(int status);

    /**
     * 检查用户ID监听(opt=81007)
     * 接收到此通知返回无数据
     */
    void onCheckUserId();

    /**
     * PowerOff监听(opt=81008)
     * @param reason    强制关机原因，0：其他原因，1: 进入OTA模式强制关机，2：恢复出厂设置重启，3：低电量强制关机, 4：开机过热关机, 5：电池无电关机
     */
    void onPowerOff(int reason);

    /**
     * 批量上传停止通知监听(opt=81009)
     * @param fileName  当前上传失败的文件名
     * @param errCode   当前异常错误码
     * 0：未知错误
     * 1：出现重复文件
     * 2：传输超时异常常
     * 3：服务端数据异常
     */
    void onUploadFileError(String fileName, int errCode);

    /**
     * 电池温度监听(opt=81010)
     * @param batTemp   上报当前电池的温度值
     */
    void onBatteryTempStatus(int batTemp);

    /**
     * 磁盘挂载状态(opt=81011)
     * @param status    1：已挂载。0：未挂载
     */
    void onDiskMountStatus(int status);

    /**
     * Mic开关状态(opt=82019)
     * @param status    1: mic打开 0: mic关闭
     */
    void onMicStatus(int status);

}
