/*
 * Receives TrackInfoResult updates on the progress of file playback.
 */
package com.sellelia.sdk.ble.api;

import com.sellelia.sdk.common.entity.TrackInfoResult;

public interface ITrackInfoListener {
    /**
     *  播放文件进度
     */
    void onTrackInfoNotify(TrackInfoResult result);
}
