/*
 * Callback that receives a decoded audio buffer with its type and channel list.
 */
package com.sellelia.sdk.ble.api;

import java.util.List;

public interface IAudioDecodeResult {
    void onDecodeResult(byte[] bytes, int type, List<Integer> channel);
}
