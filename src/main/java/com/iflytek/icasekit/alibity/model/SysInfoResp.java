package com.iflytek.icasekit.alibity.model;

//获取设备系统信息的应答。
public class SysInfoResp extends BaseResponse {

    /**
     * Capacities are longs because an int byte count stops at 2^31-1, about 2 GiB.
     */
    public long diskTotal; //磁盘总容量，单位byte
    public long diskFree; //磁盘可用容量，单位byte
    public long diskRecTime; //存储的音频可录音时长，单位s

    public int diskSta;  //硬盘/存储卡状态：
    // 0: 硬盘/卡格式未知不可用，需要格式化处理
    // 1：可用。
    // 2：不可用：读写错误。
    public String sn;  //硬件唯一序列号
    public String fwVersion; //固件版本号
    public String blueAddr; //蓝牙mac地址
    public int rttSta;  //RTT开关  0关闭 1打开
    public String otaVersion;//OTA版本号
    public int batLevel; //电池电量百分比
    /**
     * Only 0 and 3 are documented. Other values have no stated meaning.
     */
    public int encType; //加密编码类型 0: Opus 3: SPEEX
    public int powerOffTime; //设备自动关机时间，0表示不开启，单位min
    public int chargingSta; //是否在充电中 0不在充电中，1正在充电中

    public String recFileName; //当前录音文件名

    public int recSta; //当前录音状态，0停止录音，1启动录音
    public int micSwitch; //一二麦合成还是单独， 2:MMA8933做融合 3:FL51做融合;


    public String bleName; //ble设备名

}
