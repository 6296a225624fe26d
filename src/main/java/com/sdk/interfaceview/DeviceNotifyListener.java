/*
 * One callback per device event kind, each given plain values such as ints, longs and strings
 * instead of the result beans the single-event listeners receive. An implementer must handle every
 * one of these events.
 */
package com.sdk.interfaceview;

public interface DeviceNotifyListener {
    void onRecordStatus(int status);
    void onFullDiskStatus(long availableDiskSpace);
    void onChargingStatus(int status);
    void onBatteryStatus(int energy);
    void onNewRecFile(String name);
    void onOtaNotify(String name);
    void onCheckUserId();
    void onPowerOff(int pwd);
    void onUploadFileError(String NID, int ver);
    void onBatteryTempStatus(int status);
    void onDiskMountStatus(int status);
    void onMicStatus(int status);
}
