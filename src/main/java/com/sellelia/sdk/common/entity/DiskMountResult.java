package com.sellelia.sdk.common.entity;

/**
 * Disk mount notification.
 */
public class DiskMountResult extends BaseBean {
}
