/*
 * Callback with two ways to receive audio: raw bytes with an output state, an integer list and a
 * sum, or one AudioDataExecutor.AudioData object.
 */
package com.sdk.interfaceview;

import com.sdk.run.AudioDataExecutor;

import java.util.List;

public interface BleAudioDataCallback {
    void onAudioData(byte[] data, int outputState, List<Integer> bleData, int sumBleData);

    void onAudioDataBean(AudioDataExecutor.AudioData audioData);
}
