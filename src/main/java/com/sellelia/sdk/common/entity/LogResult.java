package com.sellelia.sdk.common.entity;

/**
 * Device log notification (61008).
 */
public class LogResult extends BaseBean {
}
