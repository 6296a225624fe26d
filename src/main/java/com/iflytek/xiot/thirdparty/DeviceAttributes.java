/*
 * Mutable holder of six public string fields that describe a device, with no logic of its own.
 */
package com.iflytek.xiot.thirdparty;

public class DeviceAttributes {
    public String type;
    public String name;
    public String version;
    public String vendor;
    public String serial;
    public String model;
}
