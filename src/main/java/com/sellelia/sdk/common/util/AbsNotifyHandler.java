package com.sellelia.sdk.common.util;

import com.sellelia.sdk.common.entity.BaseBean;

/**
 * One subclass per device notification opt; parseResult turns its JSON into the matching result.
 */
public abstract class AbsNotifyHandler {
    public abstract BaseBean parseResult(String result);
}
