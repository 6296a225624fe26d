/*
 * Global flags read by BLEUtils' write thread; either one being true stops its loop and drops
 * leftover messages.
 */
package com.sdk.common.util;

/**
 * 初始化的相关配置
 **/
public class DeviceConstantConfig {
   public static boolean ble_write_failed = false;
   public static boolean bleConnectedClosed = false;
}
