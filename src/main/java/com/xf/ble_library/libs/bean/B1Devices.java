/*
 * Device record with naming, sales assignment, serial number and audit fields, extending TansJson.
 * Every field is a plain value with a getter and setter, and nothing is checked or derived.
 */
package com.xf.ble_library.libs.bean;

import com.xf.ble_library.libs.base.TansJson;

public class B1Devices extends TansJson {

    /**
     * createBy and updateBy are plain strings stored as given.
     */
    private String createBy;
    /**
     * Creation and update times are kept as strings, so no date parsing or time-zone handling
     * happens here.
     */
    private String createTime;
    private String dealerId;
    private String deviceAliasName;
    private String deviceName;
    /**
     * This is the only numeric field, and an unset id reads as 0.
     */
    private long id;
    private String salesId;
    private String salesName;
    /**
     * snNumber is separate from deviceName and deviceAliasName, and none of them is checked for
     * uniqueness here.
     */
    private String snNumber;
    private String updateBy;
    private String updateTime;

    public String getCreateBy() {
        return createBy;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDealerId() {
        return dealerId;
    }

    public String getDeviceAliasName() {
        return deviceAliasName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public long getId() {
        return id;
    }

    public String getSalesId() {
        return salesId;
    }

    public String getSalesName() {
        return salesName;
    }

    public String getSnNumber() {
        return snNumber;
    }

    public String getUpdateBy() {
        return updateBy;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDealerId(String dealerId) {
        this.dealerId = dealerId;
    }

    public void setDeviceAliasName(String deviceAliasName) {
        this.deviceAliasName = deviceAliasName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSalesId(String salesId) {
        this.salesId = salesId;
    }

    public void setSalesName(String salesName) {
        this.salesName = salesName;
    }

    public void setSnNumber(String snNumber) {
        this.snNumber = snNumber;
    }

    public void setUpdateBy(String updateBy) {
        this.updateBy = updateBy;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
