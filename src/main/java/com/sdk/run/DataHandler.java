/*
 * Owns the queue of raw audio chunks and lazily starts one AudioDataParser on a single-thread
 * executor to consume it. addAudioData enqueues and then starts the parser on first use; stop and
 * destroy forward to the parser, and destroy also interrupts the executor thread.
 */
package com.sdk.run;

import com.sdk.common.util.BleLog;
import com.sdk.interfaceview.DataStreamCall;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class DataHandler {
    private static final String TAG = "DataHandler";

    private AudioDataParser mDataParser;
    private LinkedBlockingQueue<byte[]> mBlockingQueue;

    private DataStreamCall mStreamListener;
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    public DataHandler(DataStreamCall listener) {
        mStreamListener = listener;
        mBlockingQueue = new LinkedBlockingQueue<>();
    }

    /**
     * Synchronized so two first chunks arriving together start only one parser; after destroy the
     * executor is null and mDataParser stays set, so no new parser starts.
     */
    private synchronized void startExecutor() {
        if (mDataParser != null) {
            BleLog.d(TAG, "thread is running");
        } else {
            BleLog.d(TAG, "start executor thread");
            mDataParser = new AudioDataParser(mBlockingQueue, mStreamListener);
            if (mExecutorService != null) {
                // 在线程池中运行解析器，从队列中取数据解析
                mExecutorService.submit(mDataParser);
            }
        }
    }

    public void addAudioData(byte[] bytes) {
        mBlockingQueue.add(bytes);
        startExecutor();
    }

    public void destroy() {
        stop();
        if (mExecutorService != null) {
            // Interrupts the parser blocked in take(), ending its loop.
            mExecutorService.shutdownNow();
            mExecutorService = null;
        }
        if (mDataParser != null) {
            mDataParser.destroy();
        }
    }

    public void stop() {
        if (mDataParser != null) {
            mDataParser.stop();
        }
    }

    public void stopAudioData() {
        BleLog.e(TAG, "stopAudioData");
        if (mDataParser != null) {
            mDataParser.stopAudioData();
        }
    }
}
