/*
 * Moves CRC-checked audio packages from the caller's thread onto a dedicated HandlerThread. That
 * thread appends them to a shared blocking queue and lazily submits one FileDataExecutor to a
 * single-thread executor, which gets the queue and the DataStreamCall given at construction.
 * handleAudioData is the only public entry point, and destroy tears down the executor service, the
 * executor and the handler thread in that order.
 */
package com.sdk.run;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.sdk.bean.AudioPackageBean;
import com.sdk.common.util.BleLog;
import com.sdk.interfaceview.DataStreamCall;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class FileDataHandler {
    private static final String TAG = "FileDataHandler";
    private WorkHandler mWorkHandler;
    /**
     * Unbounded, so add in addAudioData never blocks or fails for capacity; this same instance is
     * handed to the FileDataExecutor.
     */
    private LinkedBlockingQueue<AudioPackageBean> mBlockingQueue = new LinkedBlockingQueue<>();
    private ExecutorService mExecutorService;
    /**
     * Set once in startExecutor and never cleared here, so at most one executor is built per
     * handler.
     */
    private FileDataExecutor mAudioDataExecutor;
    private HandlerThread mHandlerThread = new HandlerThread("BLE_AUDIO_DATA_THREAD");
    private DataStreamCall streamCall;
    private static final int MSG_HANDLE_AUIDO_DATA = 1;
    public static final int BUFFER_SIZE = 512;

    public FileDataHandler(DataStreamCall streamCall) {
        mExecutorService = Executors.newSingleThreadExecutor();
        mHandlerThread.start();
        mWorkHandler = new WorkHandler(mHandlerThread.getLooper());
        this.streamCall = streamCall;
    }

    private class WorkHandler extends Handler {
        public WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MSG_HANDLE_AUIDO_DATA:
                    if (msg.obj == null) {
                        return;
                    }

                    if (msg.obj instanceof AudioPackageBean) {
                        AudioPackageBean obj = (AudioPackageBean) msg.obj;
                        addAudioData(obj);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * ble录音数据处理
     *
     * @param audioDataBean 文件bean类
     */
    public void handleAudioData(AudioPackageBean audioDataBean) {
        // A package that fails the CRC check is dropped with only a log line.
        if (audioDataBean.isCheckCrcSuc()) {
            Message msg = Message.obtain();
            msg.what = MSG_HANDLE_AUIDO_DATA;
            msg.obj = audioDataBean;
            // Posting instead of queueing directly keeps addAudioData and startExecutor on the one
            // handler thread, so the null check on mAudioDataExecutor needs no lock.
            mWorkHandler.sendMessage(msg);
        } else {
            BleLog.d(TAG, "crc check failed, return");
        }
    }

    /**
     * 添加文件消息
     *
     * @param file bean类
     */
    private void addAudioData(AudioPackageBean file) {
        BleLog.d(TAG, "addAudioData ");
        mBlockingQueue.add(file);
        startExecutor();
    }

    /**
     * 开启线程读取队列消息
     */
    private void startExecutor() {
        // The first package builds and submits the executor; later packages only go into the queue
        // it was given.
        if(mAudioDataExecutor != null){
            BleLog.d(TAG, "thread is running");
        } else {
            BleLog.d(TAG, "start executor thread");
            mAudioDataExecutor = new FileDataExecutor(mBlockingQueue, streamCall);
            if (mExecutorService != null) {
                mExecutorService.submit(mAudioDataExecutor);
            }
        }
    }

    /**
     * 销毁
     */
    public void destroy() {
        if(mExecutorService != null){
            // shutdownNow() interrupts the executor's blocked take(); its own stop() is called next.
            mExecutorService.shutdownNow();
            mExecutorService = null;
        }

        if (mAudioDataExecutor != null) {
            mAudioDataExecutor.stop();
        }
        // quit discards messages not yet delivered, so packages posted but not dispatched are
        // lost, and later sends to this handler return false.
        mHandlerThread.quit();
    }
}
