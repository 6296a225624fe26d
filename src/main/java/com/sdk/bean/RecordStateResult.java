package com.sdk.bean;

/**
 * Record state notification (81001): status 1 started, 2 stopped, and the file being recorded.
 */
public class RecordStateResult extends BaseBean {
    private int status;
    private String fileName;

    public int getStatus() {
        return status;
    }

    public String getFileName() {
        return fileName;
    }
}
