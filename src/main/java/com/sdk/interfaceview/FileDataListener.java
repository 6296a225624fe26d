/*
 * Raw-chunk half of FileDataCallback: the same onFileDataNotify signature, without the bean
 * method.
 */
package com.sdk.interfaceview;

public interface FileDataListener {
    void onFileDataNotify(byte[] data, int outputState, int len, int sumLen, boolean isEnd, int fileType);
}
