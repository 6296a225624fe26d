/*
 * Receives each assembled PCM packet with its chunk indexes and chunk size.
 */
package com.xf.ble_library.libs.gp;

import java.util.List;

public interface RecordAudioHandlerListener {
    void onAudioNotify(byte[] data, int dataLen, List<Integer> chunkIndexs, int chunkSize);
}
