/*
 * Holds the output of an encode step: the encoded bytes, null until set, and an int result code.
 */
package com.sellelia.sdk.common.entity;

public class SpeexEncodeEntity {

    private byte[] encodeDatas = null;//编码后的数据
    private int ret;// 编码结果


    public byte[] getEncodeDatas() {
        return encodeDatas;
    }

    public int getRet() {
        return ret;
    }

    public void setEncodeDatas(byte[] encodeDatas) {
        this.encodeDatas = encodeDatas;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }
}
