/*
 * Device binding data made up of names, Bluetooth address, device code or codes, and sales
 * details, extending TansJson. Fields are stored as given, with no checks.
 */
package com.xf.ble_library.libs.bean;

import com.xf.ble_library.libs.base.TansJson;

public class BindDeviceBean extends TansJson {

    private String deviceAliasName;
    /**
     * Kept as a string, with no address format check.
     */
    private String deviceBluetoothAddr;
    private String deviceCode;
    /**
     * A separate string from deviceCode, and neither is split or parsed here.
     */
    private String deviceCodes;
    private String deviceName;
    private String salesId;
    private String salesName;
    /**
     * This is the only int field, and it reads as 0 until set.
     */
    private int salesStatus;

    public String getDeviceAliasName() {
        return deviceAliasName;
    }

    public String getDeviceBluetoothAddr() {
        return deviceBluetoothAddr;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public String getDeviceCodes() {
        return deviceCodes;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getSalesId() {
        return salesId;
    }

    public String getSalesName() {
        return salesName;
    }

    public int getSalesStatus() {
        return salesStatus;
    }

    public void setDeviceAliasName(String deviceAliasName) {
        this.deviceAliasName = deviceAliasName;
    }

    public void setDeviceBluetoothAddr(String deviceBluetoothAddr) {
        this.deviceBluetoothAddr = deviceBluetoothAddr;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public void setDeviceCodes(String deviceCodes) {
        this.deviceCodes = deviceCodes;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setSalesId(String salesId) {
        this.salesId = salesId;
    }

    public void setSalesName(String salesName) {
        this.salesName = salesName;
    }

    public void setSalesStatus(int salesStatus) {
        this.salesStatus = salesStatus;
    }
}
