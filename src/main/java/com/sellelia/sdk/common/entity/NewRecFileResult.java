package com.sellelia.sdk.common.entity;

/**
 * New recording file notification (61006).
 */
public class NewRecFileResult extends BaseBean {
}
