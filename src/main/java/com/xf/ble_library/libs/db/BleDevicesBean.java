/*
 * A Room entity whose only public field is the row id, generated on insert; every other column is
 * a private field that Room reads and writes through the getters and setters below.
 */
package com.xf.ble_library.libs.db;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import com.xf.ble_library.libs.base.TansJson;

/**
 * Row of t_devices: a recorder the user has connected (bleType 1: B1 pen, 4: GP badge).
 */
@Entity(tableName = "t_devices")
public class BleDevicesBean extends TansJson {

    /**
     * autoGenerate leaves id at 0 on a new bean, so Room assigns the next row id when it is
     * inserted.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;

    private String address;
    private String name;
    private int bleType;
    private boolean isConfigNet;
    private String loginId;
    private String asn;
    private String aliasName;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getBleType() {
        return bleType;
    }

    public void setBleType(int bleType) {
        this.bleType = bleType;
    }

    public boolean isConfigNet() {
        return isConfigNet;
    }

    /**
     * The setter's parameter is configNet while the field is isConfigNet, so the plain assignment
     * targets the field without this.
     */
    public void setConfigNet(boolean configNet) {
        isConfigNet = configNet;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getAsn() {
        return asn;
    }

    public void setAsn(String asn) {
        this.asn = asn;
    }

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }
}
