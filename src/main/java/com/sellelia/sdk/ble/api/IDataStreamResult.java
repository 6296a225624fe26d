/*
 * Sink for a device data stream: parsed ResponseBean results, chunked file data with its size and
 * operation number, audio buffers with their channel list, and string notifications that arrive
 * paired with an IResponseResultCallback.
 */
package com.sellelia.sdk.ble.api;

import com.sellelia.sdk.common.entity.ResponseBean;

import java.util.List;

public interface IDataStreamResult {
    void onResult(ResponseBean data);

    void onFileDataNotify(byte[] fileData, int dataLength, int fileSize, int opNum, boolean hasData, int type);

    /**
     * 音频数据回调
     *
     * @param audio
     * @param audioLength
     * @param channel               通道位数组
     * @param type
     */
    void onAudioNotify(byte[] audio, int audioLength, List<Integer> channel, int type);

    void onNotify(String data, IResponseResultCallback listener);
}
