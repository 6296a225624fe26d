/*
 * Holds one shared constant, a delay of 1000 used when posting events.
 */
package com.sellelia.sdk.common.util;

public class RecordPenConstant {
    public static final long DELAY_POST_EVENT_TIME = 1000;
}
