/*
 * Mutable holder for one received audio packet: a command number, byte counts, the packet's index
 * and the total packet count, an end-of-packet flag, the payload bytes, the CRC-check outcome and
 * whether the data came from recording or from a file. Every field is set and read through plain
 * accessors with no validation. Keeping chunk, dataLength and audioData.length consistent is left
 * to whoever fills the object.
 */
package com.sellelia.sdk.common.entity;

public class AudioPackageEntity {

    private   static final String TAG = "AudioPackageEntity";

    public enum Type {
        RECORD_DATA,   //录音数据
        FILE_DATA      //文件数据
    }

    private int optNum;                 //命令数

    private int chunk;                  //当前包字节数

    private int chunkSize;              //整个音频字节

    private int curChunkNum;            //当前包序号

    private int totalChunkNum;          //总包序号

    /**
     * Stored as a raw int. isLastChunk() treats only the value 1 as the final packet, so 0, 2 or
     * -1 all read as not last.
     */
    private int isLastChunk;            //结束包标识 1-最后一包

    private int dataLength;             //数据总长度

    private byte[] audioData;           //音频数据

    /**
     * 客户端收到数据包校验crc码是否ok
     */
    private boolean isCheckCrcSuc;

    private Type mType; //类型

    public int getOptNum() {
        return optNum;
    }

    public void setOptNum(int optNum) {
        this.optNum = optNum;
    }


    public int getChunk() {
        return chunk;
    }

    public void setChunk(int chunk) {
        this.chunk = chunk;
    }

    public int getChunkSize() {
        return chunkSize;
    }

    public void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    public int getCurChunkNum() {
        return curChunkNum;
    }

    public void setCurChunkNum(int curChunkNum) {
        this.curChunkNum = curChunkNum;
    }

    public int getTotalChunkNum() {
        return totalChunkNum;
    }

    public void setTotalChunkNum(int totalChunkNum) {
        this.totalChunkNum = totalChunkNum;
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

    public byte[] getAudioData() {
        return audioData;
    }

    /**
     * Keeps the caller's array itself rather than a copy, so later writes to that array show
     * through getAudioData().
     */
    public void setAudioData(byte[] audioData) {
        this.audioData = audioData;
    }

    public boolean isCheckCrcSuc() {
        return isCheckCrcSuc;
    }

    /**
     * The setter drops the "is" prefix, while the getter keeps it as isCheckCrcSuc().
     */
    public void setCheckCrcSuc(boolean checkCrcSuc) {
        isCheckCrcSuc = checkCrcSuc;
    }

    public Type getType() {
        return mType;
    }

    public void setType(Type type) {
        mType = type;
    }

}
