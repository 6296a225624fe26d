package com.sellelia.sdk.ble.ota;

public class RemoteStatus {
    /**
     * String fields start null, batteryThreshold starts at 30 and versionCode at 0.
     */
    public String boardName; //板卡型号
    public String hardwareRev; //版本号
    public int batteryThreshold = 30; //电量
    public String versionName;//查询的版本值
    public int versionCode = 0; //当前版本号
}
