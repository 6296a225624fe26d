/*
 * Callback that receives stream data in two forms, raw bytes with position, length and type
 * values, or parsed AudioPackageBean, AudioData and BaseResponseBean objects. onNotify also
 * receives a BleResultCallback with its string.
 */
package com.sdk.interfaceview;

import com.sdk.bean.AudioPackageBean;
import com.sdk.bean.BaseResponseBean;
import com.sdk.run.AudioDataExecutor;

import java.util.List;

public interface DataStreamCall {
    public void onFileData(AudioPackageBean audioPackageBean);

    public void onNotify(String bleData, BleResultCallback resultCallback);

    /**
     * The isEnd flag lets the implementer tell the final chunk of a file apart from the earlier
     * ones.
     */
    public void onFileDataNotify(byte[] bleData, int command, int position, int len, boolean isEnd,int fileType);

    public void onAudioNotify(byte[] bleData, int outputState, List<Integer> listData, int sumBleData);

    public void onAudioData(AudioDataExecutor.AudioData audioData);

    public void onResult(BaseResponseBean baseResponseBean);
}
