/*
 * Reply carrying a capacity value as a long, on top of the shared error and command fields.
 */
package com.sellelia.sdk.common.entity;

/**
 * 获取磁盘大小
 */
public class FullDiskResult extends BaseBean {
    //剩余容量
    private long diskFull;

    /**
     * 剩余容量
     * @return diskFull
     */
    public long getDiskFull() {
        return diskFull;
    }

    public void setDiskFull(long diskFull) {
        this.diskFull = diskFull;
    }

    @Override
    public String toString() {
        // Only diskFull is printed; the inherited fields are omitted from the string.
        return "FullDiskResult{" +
                "diskFull=" + diskFull +
                '}';
    }
}
