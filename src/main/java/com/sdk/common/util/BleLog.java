package com.sdk.common.util;

import com.sellelia.sdk.common.util.DebugLog;

/**
 * The GP SDK's log: the B1 SDK's {@link DebugLog} (each call goes to android.util.Log at the same level) under the
 * name the GP classes use.
 */
public class BleLog extends DebugLog {
}
