package com.sdk.bean;

/**
 * OTA state notification (81006).
 */
public class OtaNotifyResult extends BaseBean {
}
