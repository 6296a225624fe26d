package com.sdk.bean;

/**
 * Disk mount and unmount notification (81011).
 */
public class DiskMountResult extends BaseBean {
}
