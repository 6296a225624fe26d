/*
 * Accepts audio packets from any thread, drops those whose CRC check failed, and posts the rest to
 * a dedicated HandlerThread. There each packet is added to a blocking queue shared with a single
 * FileDataExecutor. That executor is created and submitted to a one-thread executor on the first
 * packet, and then drains the queue. destroy() shuts the executor service down, stops the worker
 * loop and quits the HandlerThread.
 */
package com.sellelia.sdk.ble.handler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.sellelia.sdk.ble.api.IDataStreamResult;
import com.sellelia.sdk.common.entity.AudioPackageEntity;
import com.sellelia.sdk.common.util.DebugLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * @desc: 音频流数据处理类 (处理音频数据循环队列)
 */
public class FileDataHandler {

    //tag
    private static final String TAG = "FileDataHandler";
    //消息类型 : 处理音频数据
    private static final int MSG_HANDLE_AUIDO_DATA = 1;
    //请求处理线程池
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    //阻塞请求队列
    private LinkedBlockingQueue<AudioPackageEntity> mBlockingQueue = new LinkedBlockingQueue<>();
    //请求处理线程自定义
    private FileDataExecutor mAudioDataExecutor;
    //handlerThread声明
    private HandlerThread mHandlerThread;
    //handler
    private WorkHandler mWorkHandler;
    //缓冲区大小默认512
    public static final int BUFFER_SIZE = 512;
    //音频流监听
    private IDataStreamResult mStreamListener;

    /**
     * 构造器、
     */
    public FileDataHandler(IDataStreamResult callback) {

        //开启线程
        mHandlerThread = new HandlerThread("BLE_AUDIO_DATA_THREAD");
        // Started before its looper is requested below, because getLooper() waits for a started
        // thread.
        mHandlerThread.start();
        //开启线程handler
        mWorkHandler = new WorkHandler(mHandlerThread.getLooper());
        //设置流回调
        mStreamListener = callback;
    }

    /**
     * 添加一帧音频数据进入的队列进行业务处理
     *
     * @param chank 数据帧
     */
    private void addAudioData(AudioPackageEntity chank) {

        DebugLog.d(TAG, "addAudioData ");
        // add() on an unbounded LinkedBlockingQueue does not block, so the HandlerThread is never
        // held up by a slow decoder.
        mBlockingQueue.add(chank);
        startExecutor();

    }

    /**
     * 开启音频数据线程
     */
    private void startExecutor() {

        // Only one worker is ever created. Later packets just join the queue it is already
        // draining.
        if (mAudioDataExecutor != null) {
            DebugLog.d(TAG, "thread is running");
        } else {
            DebugLog.d(TAG, "start executor thread");
            mAudioDataExecutor = new FileDataExecutor(mBlockingQueue, mStreamListener);
            if (mExecutorService != null) {
                // After destroy() has cleared mExecutorService, nothing is submitted.
                mExecutorService.submit(mAudioDataExecutor);//开启线程
            }
        }
    }

    /**
     * 销毁
     */
    public void destroy() {
        // 关闭消息队列
        if (mExecutorService != null) {
            // shutdown() lets the running task continue. The stop() call below is what ends its
            // loop.
            mExecutorService.shutdown();
            mExecutorService = null;
        }
        // 关闭线程循环
        if (mAudioDataExecutor != null) {
            // Sets the worker's flag and interrupts it, which releases a take() that is blocked on
            // an empty queue.
            mAudioDataExecutor.stop();
        }
        // 退出handler线程
        mHandlerThread.quit();
    }

    /**
     * 处理功能
     *
     * @param chank 数据帧
     */
    public void handleAudioData(AudioPackageEntity chank) {
        // Packets whose CRC check failed are dropped here, before they reach the HandlerThread.
        if (chank.isCheckCrcSuc()) {
            // 进入线程处理handler
            Message message = Message.obtain();
            message.what = MSG_HANDLE_AUIDO_DATA;
            message.obj = chank;
            // Hands the packet to the HandlerThread. After destroy() has quit that thread's
            // looper, the message is not delivered.
            mWorkHandler.sendMessage(message);
        } else {
            DebugLog.d(TAG, "crc check failed, return");
        }

    }

    /**
     * Runs on the HandlerThread's looper, so every queued packet is added to the blocking queue in
     * posting order on one thread.
     */
    private class WorkHandler extends Handler {

        public WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MSG_HANDLE_AUIDO_DATA:
                    if (msg.obj != null && msg.obj instanceof AudioPackageEntity) {
                        AudioPackageEntity chank = (AudioPackageEntity) msg.obj;
                        addAudioData(chank);
                    }
                    break;
            }
        }
    }
}
