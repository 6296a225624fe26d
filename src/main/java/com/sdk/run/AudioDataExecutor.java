/*
 * Consumes the 512-byte audio blocks that AudioDataHandler enqueues. run() blocks on the shared
 * queue and passes each AudioData to the DataStreamCall on the executor's thread, until stop()
 * raises the flag or the thread is interrupted.
 */
package com.sdk.run;

import com.sdk.common.util.BleLog;
import com.sdk.interfaceview.DataStreamCall;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class AudioDataExecutor implements Runnable {
    private static final String TAG = AudioDataExecutor.class.getSimpleName();
    private LinkedBlockingQueue<AudioData> mBlockingQueue;
    private DataStreamCall streamCall;

    private byte[] mCallbackBuffer;
    private int mCurrentLen;
    private int mChunkSize;
    private ConcurrentLinkedQueue<Integer> mChunkIndexQueue;
    public AudioDataExecutor(LinkedBlockingQueue<AudioData> queue, ConcurrentLinkedQueue<Integer> chunkIndexQueue, int chunkSize, DataStreamCall call) {
        mBlockingQueue = queue;
        this.streamCall = call;
        mChunkSize = chunkSize;
        mChunkIndexQueue = chunkIndexQueue;
        mChunkIndexs = new ArrayList<>();
        mCallbackBuffer = new byte[1280];
    }

    private List<Integer> mChunkIndexs;

    void stopAudio() {
        mCallbackBuffer = new byte[1280];
        mCurrentLen=0;
    }

    /**
     * One queued block: data holds the bytes, and chunkIndexs holds the chunk numbers whose bytes
     * began in that block.
     */
    public static class AudioData implements Serializable {
        public byte[] data;

        public List<Integer> chunkIndexs;

    }

    /**
     * Volatile because stop() is called from a different thread than the loop that reads it.
     */
    private volatile boolean isInterrupt = false;

    private void pollIndex() {
        mChunkIndexs.clear();
        int size = mChunkIndexQueue.size();
        int count = size > 5 ? 5 : size;
        for (int i = 0; i < count; i++) {
            Integer chunkIndex = mChunkIndexQueue.poll();
            if (chunkIndex != null) {
                mChunkIndexs.add(chunkIndex);
            }
        }
    }


    @Override
    public void run() {
        // take() blocks, so a raised flag is noticed only after one more block arrives. An
        // interrupt, such as from shutdownNow, makes take() throw; that exception, or any other
        // including one from the callback, is logged and ends the loop.
        try {
            while (!isInterrupt) {
                AudioData audioData = mBlockingQueue.take();
                if (streamCall != null) {
                    streamCall.onAudioData(audioData);
                }
            }
        } catch (Exception e) {
            BleLog.e(TAG, "request error", e);
        }
    }


    public void setChunkSize(int chunkSize) {
        mChunkSize = chunkSize;
    }

    public void stop() {
        BleLog.e(TAG, "stop");
        isInterrupt = true;
    }
}
