package com.sellelia.sdk.common.util;

import com.sellelia.sdk.common.entity.BaseBean;

/**
 * Low battery notification (61005).
 */
public class BatteryAmountResult extends BaseBean {
}
