package com.sellelia.sdk.common.util;

import com.sellelia.sdk.common.entity.BaseBean;

/**
 * Charging state notification (61004).
 */
public class ChargingStateResult extends BaseBean {
}
