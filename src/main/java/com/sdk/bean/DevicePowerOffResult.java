package com.sdk.bean;

/**
 * Device power-off notification (81008).
 */
public class DevicePowerOffResult extends BaseBean {
}
