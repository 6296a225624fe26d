/*
 * Field-less marker type; it carries no data, so any meaning comes from the type itself.
 */
package com.sellelia.sdk.common.entity;

public class RecordPenQueueClearEvent {

}
