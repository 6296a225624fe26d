package com.sdk.bean;

/**
 * Device log notification (82013).
 */
public class DebugLogResult extends BaseBean {
}
