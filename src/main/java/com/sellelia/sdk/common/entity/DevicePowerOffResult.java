package com.sellelia.sdk.common.entity;

/**
 * Forced power-off notification (61010).
 */
public class DevicePowerOffResult extends BaseBean {
}
