package com.sdk.bean;

/**
 * Charging state notification (81003).
 */
public class ChargingStateResult extends BaseBean {
}
