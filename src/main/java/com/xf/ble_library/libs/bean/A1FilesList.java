/*
 * Holds one chunk of a device file listing, parsed by Gson from a hardware reply.
 * GpResponseResultImpl merges each chunk's list and treats isLast equal to 1 as the final chunk.
 */
package com.xf.ble_library.libs.bean;

import java.util.List;

public class A1FilesList extends BaseHardwareData {

    private int curChunk;//序号
    /**
     * A value of 1 marks the last chunk, and any other value means more chunks follow.
     */
    private int isLast;
    /**
     * Entries are keyed by file name when merged, so duplicates across chunks collapse into one.
     */
    private List<B1ListBean> list;
    private String recFileName;
    private int totalNum;

    public int getCurChunk() {
        return curChunk;
    }

    public int getIsLast() {
        return isLast;
    }

    public List<B1ListBean> getList() {
        return list;
    }

    public String getRecFileName() {
        return recFileName;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setCurChunk(int curChunk) {
        this.curChunk = curChunk;
    }

    public void setIsLast(int isLast) {
        this.isLast = isLast;
    }

    public void setList(List<B1ListBean> list) {
        this.list = list;
    }

    public void setRecFileName(String recFileName) {
        this.recFileName = recFileName;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }
}
