/*
 * Device status snapshot carrying battery, charging, storage, recording, connection and version
 * details. It inherits errCode, opt and optNum from BaseHardwareData, so the common reply header
 * sits alongside these values. Fields are plain values with matching getters and setters. Nothing
 * is validated or derived, so state codes such as diskSta or recSta arrive as raw ints.
 */
package com.xf.ble_library.libs.bean;

public class B1DeviceDetailsBean extends BaseHardwareData {

    private int batLevel;// 电池电量
    /**
     * bleName and blueAddr are stored as given, with no format checks.
     */
    private String bleName;
    private String blueAddr;
    private int chargingSta;//充电状态
    /**
     * Held as a long, unlike the int fields, so values above Integer.MAX_VALUE fit. diskTotal does
     * the same.
     */
    private long diskFree;
    private int diskRecTime;//可录制时间，秒
    private int diskSta;//存储状态 0 未插入 1 已插入
    private long diskTotal;
    /**
     * Firmware and OTA versions are kept as separate strings and are never compared here.
     */
    private String fwVersion;
    private String otaVersion;
    private String recFileName;//当前录制文件名称
    private int recSta;//音频录制状态 0 未录音 1 录音中
    private int rttSta;//rtt连接状态 0 连接 1 断开
    /**
     * No unit is stated here, and the value is stored and returned unchanged.
     */
    private int powerOffTime;
    private String sn;//项目序列号


    public int getBatLevel() {
        return batLevel;
    }

    public String getBleName() {
        return bleName;
    }

    public String getBlueAddr() {
        return blueAddr;
    }

    public int getChargingSta() {
        return chargingSta;
    }

    public long getDiskFree() {
        return diskFree;
    }

    public int getDiskRecTime() {
        return diskRecTime;
    }

    public int getDiskSta() {
        return diskSta;
    }

    public long getDiskTotal() {
        return diskTotal;
    }

    public String getFwVersion() {
        return fwVersion;
    }

    public String getOtaVersion() {
        return otaVersion;
    }

    public int getPowerOffTime() {
        return powerOffTime;
    }

    public String getRecFileName() {
        return recFileName;
    }

    public int getRecSta() {
        return recSta;
    }

    public int getRttSta() {
        return rttSta;
    }

    public String getSn() {
        return sn;
    }

    public void setBatLevel(int batLevel) {
        this.batLevel = batLevel;
    }

    public void setBleName(String bleName) {
        this.bleName = bleName;
    }

    public void setBlueAddr(String blueAddr) {
        this.blueAddr = blueAddr;
    }

    public void setChargingSta(int chargingSta) {
        this.chargingSta = chargingSta;
    }

    public void setDiskFree(long diskFree) {
        this.diskFree = diskFree;
    }

    public void setDiskRecTime(int diskRecTime) {
        this.diskRecTime = diskRecTime;
    }

    public void setDiskSta(int diskSta) {
        this.diskSta = diskSta;
    }

    public void setDiskTotal(long diskTotal) {
        this.diskTotal = diskTotal;
    }

    public void setFwVersion(String fwVersion) {
        this.fwVersion = fwVersion;
    }

    public void setOtaVersion(String otaVersion) {
        this.otaVersion = otaVersion;
    }

    public void setPowerOffTime(int powerOffTime) {
        this.powerOffTime = powerOffTime;
    }

    public void setRecFileName(String recFileName) {
        this.recFileName = recFileName;
    }

    public void setRecSta(int recSta) {
        this.recSta = recSta;
    }

    public void setRttSta(int rttSta) {
        this.rttSta = rttSta;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }
}
