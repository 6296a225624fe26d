package com.sellelia.sdk.ble.ota;

import com.sellelia.sdk.common.entity.BaseBean;

/**
 * Device notification 61007 (update requested while already in OTA mode).
 */
public class OtaNotifyResult extends BaseBean {
}
