/*
 * Mutable holder for one reported audio packet: a Type tag, chunk counters, flags and the raw
 * bytes, filled through setters and read back through getters. No field is checked against or
 * derived from another, so a producer must set every value a consumer relies on. Unset ints stay
 * 0, and the type and data stay null.
 */
package com.sdk.bean;

/**
 * 音频上报数据
 */
public class AudioPackageBean {

    public enum Type {
        /* 录音数据 */
        RECORD_DATA,
        /* 文件传输数据 */
        FILE_DATA
    }

    private Type mType;
    private int dataLength;
    /* 总包长 当curChunkNum==totalChunkNum时，就结束了 */
    private int totalChunkNum;
    private int curChunkNum;
    private int chunkSize;
    private int chunk;
    private int optNum;
    /**
     * Kept as the raw int; isLastChunk() treats only 1 as true, so 0, 2 or -1 all read as not
     * last.
     */
    private int isLastChunk;
    private int micSwitch;
    private byte[] audioData;
    /* 收到音频数据后校验是否正确 */
    private boolean isCheckCrcSuc;

    /**
     * Returns the held array itself, so changes the caller makes to its contents show up in this
     * bean.
     */
    public byte[] getAudioData() {
        return audioData;
    }

    public void setAudioData(byte[] audioData) {
        this.audioData = audioData;
    }

    public boolean isCheckCrcSuc() {
        return isCheckCrcSuc;
    }

    /**
     * Only stores the outcome; no CRC is computed in this class.
     */
    public void setCheckCrcSuc(boolean isCheckCrcSuc) {
        this.isCheckCrcSuc = isCheckCrcSuc;
    }

    public boolean isLastChunk() {
        return isLastChunk == 1;
    }

    public void setIsLastChunk(int isLastChunk) {
        this.isLastChunk = isLastChunk;
    }

    public int getDataLength() {
        return dataLength;
    }

    public void setDataLength(int dataLength) {
        this.dataLength = dataLength;
    }

    public int getTotalChunkNum() {
        return totalChunkNum;
    }

    public void setTotalChunkNum(int totalChunkNum) {
        this.totalChunkNum = totalChunkNum;
    }

    public int getCurChunkNum() {
        return curChunkNum;
    }

    public void setCurChunkNum(int curChunkNum) {
        this.curChunkNum = curChunkNum;
    }

    public int getChunkSize() {
        return chunkSize;
    }

    public void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    public int getChunk() {
        return chunk;
    }

    public void setChunk(int chunk) {
        this.chunk = chunk;
    }

    public int getOptNum() {
        return optNum;
    }

    public void setOptNum(int optNum) {
        this.optNum = optNum;
    }

    public Type getType() {
        return mType;
    }

    public void setType(Type type) {
        mType = type;
    }

    public int getMicSwitch() {
        return micSwitch;
    }

    public void setMicSwitch(int micSwitch) {
        this.micSwitch = micSwitch;
    }
}
