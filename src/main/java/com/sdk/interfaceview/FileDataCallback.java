/*
 * Callback that receives file data as raw byte chunks with length, total, end flag and file type,
 * or as one AudioPackageBean.
 */
package com.sdk.interfaceview;

import com.sdk.bean.AudioPackageBean;

public interface FileDataCallback {
    void onFileDataNotify(byte[] data, int outputState, int len, int sumLen, boolean isEnd, int fileType);

    void onFileDataBean(AudioPackageBean audioPackageBean);

}
