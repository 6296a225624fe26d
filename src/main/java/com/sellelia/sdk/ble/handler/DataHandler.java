/*
 * Buffers incoming byte arrays in a blocking queue and drains them on a single background thread
 * through an AudioDataParser, which reports to the IDataStreamResult listener. The parser is
 * created on the first addAudioData and submitted to the executor. stop and stopAudioData forward
 * to that parser. destroy unregisters from the default EventBus, stops the parser, shuts the
 * executor down and destroys the parser.
 */
package com.sellelia.sdk.ble.handler;

import android.os.Build;

import androidx.annotation.RequiresApi;

import com.sellelia.sdk.ble.api.IDataStreamResult;
import com.sellelia.sdk.common.util.DebugLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.greenrobot.eventbus.EventBus;

/**
 * 接收数据处理类，负责提供堵塞队列
 **/
public class DataHandler {
    private static final String TAG = "DataHandler";
    private IDataStreamResult mStreamListener;
    private LinkedBlockingQueue<byte[]> mBlockingQueue;
    private ExecutorService mExecutorService;
    private AudioDataParser mDataParser;

    public DataHandler(IDataStreamResult streamListener) {
        mExecutorService = Executors.newSingleThreadExecutor();
        mStreamListener = streamListener;
        mBlockingQueue = new LinkedBlockingQueue<>();
    }

    /**
     * Synchronized so concurrent addAudioData calls create and submit only one parser; later calls
     * just log.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private synchronized void startExecutor() {
        if (mDataParser != null) {
            DebugLog.d(TAG, "thread is running");
        } else {
            DebugLog.d(TAG, "start executor thread");
            mDataParser = new AudioDataParser(mBlockingQueue, mStreamListener);
            if (mExecutorService != null) {
                mExecutorService.submit(mDataParser);
            }
        }

    }

    /**
     * The queue is unbounded, so add does not block; the first call also starts the parser.
     */
    public void addAudioData(byte[] data) {
        mBlockingQueue.add(data);
        startExecutor();
    }

    public void destroy() {
        EventBus.getDefault().unregister(this);
        // Signal the parser to stop first; shutdownNow() then interrupts its blocked take().
        stop();
        if (mExecutorService != null) {
            // shutdownNow interrupts the single worker thread; the field is cleared afterwards.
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
        DebugLog.e(TAG, "stopAudioData");
        if (mDataParser != null) {
            mDataParser.stopAudioData();
        }
    }
}
