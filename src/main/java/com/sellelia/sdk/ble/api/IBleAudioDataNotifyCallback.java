/*
 * Callback receiving raw audio bytes with their valid length, channel list and format.
 */
package com.sellelia.sdk.ble.api;

import java.util.List;

public interface IBleAudioDataNotifyCallback {
    void onAudioData(byte[] data, int dataLength, List<Integer> channel, int format);
}
