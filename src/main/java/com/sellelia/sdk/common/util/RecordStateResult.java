/*
 * Holds the notification's status, which has no setter and so is read-only from outside; toString
 * prints it ahead of the base bean's own text.
 */
package com.sellelia.sdk.common.util;

import com.sellelia.sdk.common.entity.BaseBean;

/**
 * Record state notification (61001): status 1 recording began, 2 recording ended.
 */
public class RecordStateResult extends BaseBean {
    private int status;

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "RecordStateResult{status=" + status + ", " + super.toString() + '}';
    }
}
