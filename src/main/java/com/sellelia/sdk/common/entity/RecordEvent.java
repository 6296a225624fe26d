/*
 * Event describing a recording state, pairing a status code with an optional file name.
 */
package com.sellelia.sdk.common.entity;

public class RecordEvent {

    /**
     * 停止
     */
    public static final int STATUS_STOP = 0;

    /**
     * 录音中
     */
    public static final int STATUS_RECORDING = 1;

    /**
     * 暂停中
     */
    public static final int STATUS_PAUSE = 2;

    private String fileName;//文件名称

    private int recordStatus;//录音状态


    /**
     * recordStatus is not checked against the STATUS_ constants, so any int is accepted.
     */
    public RecordEvent(String fileName,int recordStatus){
        this.fileName = fileName;
        this.recordStatus = recordStatus;
    }

    /**
     * Leaves fileName null for setFileName to fill in later. recordStatus has no setter and stays
     * fixed after construction.
     */
    public RecordEvent(int recordStatus){
        this.recordStatus = recordStatus;
    }

    public String getFileName() {
        return fileName;
    }

    public int getRecordStatus() {
        return recordStatus;
    }


    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public String toString() {
        return "RecordEvent{" +
                "fileName='" + fileName + '\'' +
                ", recordStatus=" + recordStatus +
                '}';
    }
}
