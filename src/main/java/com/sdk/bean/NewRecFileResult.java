package com.sdk.bean;

/**
 * New recording file notification (81005).
 */
public class NewRecFileResult extends BaseBean {
}
