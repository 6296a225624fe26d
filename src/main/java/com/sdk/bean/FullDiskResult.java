/*
 * Device result that adds a long diskFull value to the inherited BaseBean fields.
 */
package com.sdk.bean;

public class FullDiskResult extends BaseBean {
    private long diskFull;

    public long getDiskFull() {
        return diskFull;
    }

    public void setDiskFull(long diskFull) {
        this.diskFull = diskFull;
    }
}
