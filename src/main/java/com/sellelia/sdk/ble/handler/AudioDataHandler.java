/*
 * Turns CRC-checked record-audio packets into fixed-size encoded blocks for decoding.
 * handleAudioData() posts each packet to a HandlerThread. There WorkHandler records the chunk
 * index in the index queue shared with AudioDataExecutor and appends the payload through
 * addAudioData(). Each time BUFFER_SIZE bytes collect, addToQueue() copies them into an AudioData
 * with the indexes of the contributing packets and adds it to the decoder's queue. It then calls
 * startExecutor(), which creates the decoder once and submits it to a single-thread executor.
 * stopAudioData() flushes the partial block and queues the end mark; destroy() stops the decoder
 * first and the lose-chunk executor 500 ms later.
 */
package com.sellelia.sdk.ble.handler;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.RequiresApi;

import com.sellelia.sdk.ble.api.IDataStreamResult;
import com.sellelia.sdk.common.entity.AudioPackageEntity;
import com.sellelia.sdk.common.util.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class AudioDataHandler {

    private static final String TAG = "AudioDataHandler";

    /**
     * Also sizes the decoder's PCM buffers in AudioDataExecutor, so a change affects both classes.
     */
    public static int BUFFER_SIZE = 512;
    private static final int MSG_HANDLE_AUIDO_DATA = 1;

    //解码降噪线程
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    //补包线程，丢块后快速补包
    private ExecutorService mLoseChunkExecutorService = Executors.newSingleThreadExecutor();
    //补块线程
    private AudioLoseChunkExecutor mAudioLoseChunkExecutor;

    private AudioDataExecutor mAudioDataExecutor;
    private WorkHandler mWorkHandler;

    private byte[] mTmpBuffer;
    private int mCurrentPos;

    private LinkedBlockingQueue<AudioDataExecutor.AudioData> mBlockingQueue;
    private LinkedBlockingQueue<byte[]> mLoseChunkBlockingQueue;

    /**
     * Taken from the latest packet on the handler thread and pushed to the decoder on each
     * startExecutor() call.
     */
    private int mChunkSize;
    private ConcurrentLinkedQueue<Integer> mChunkIndexQueue;

    /**
     * Indexes of the packets whose bytes are in mTmpBuffer; the whole list is handed over with the
     * block.
     */
    private List<Integer> mTempChunkIndexs;
    private HandlerThread mHandlerThread;
    private IDataStreamResult mStreamListener;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AudioDataHandler(IDataStreamResult streamResult) {
        mTempChunkIndexs = new ArrayList<>();
        mTmpBuffer = new byte[BUFFER_SIZE];

        mBlockingQueue = new LinkedBlockingQueue<>();
        mLoseChunkBlockingQueue = new LinkedBlockingQueue<>();
        mChunkIndexQueue = new ConcurrentLinkedQueue<>();

        mHandlerThread = new HandlerThread("BLE_AUDIO_DATA_THREAD");
        mHandlerThread.start();
        mWorkHandler = new WorkHandler(mHandlerThread.getLooper());


        mStreamListener = streamResult;

        mAudioLoseChunkExecutor = new AudioLoseChunkExecutor();
        mLoseChunkExecutorService.submit(mAudioLoseChunkExecutor);
    }

    /**
     * 拷贝发送的数据
     *
     * @param data
     * @param dataLen
     */
    private synchronized void addAudioData(byte[] data, int dataLen, int index) {
        // Synchronized because stopAudioData() flushes and resets the same buffer from another
        // thread. Example: mCurrentPos 400 and dataLen 100 give 500 < 512, so the payload is
        // simply appended.
        if (mCurrentPos + dataLen < BUFFER_SIZE) {
            //当前的buffer还不够，拷贝之后继续收数据
            System.arraycopy(data, 0, mTmpBuffer, mCurrentPos, dataLen);
            mCurrentPos += dataLen;
            mTempChunkIndexs.add(index);
        } else if (mCurrentPos + dataLen >= BUFFER_SIZE) {
            //此时，buffer已经满了，把数据丢给线程池处理，并清空现有数据
            int len4 = BUFFER_SIZE - mCurrentPos;
            //buffer  要追赶的数据大小
            if (len4 == 0) {
                // len4 of 0 means the buffer is already full, as left by the exact-fit case below:
                // flush it, then retry the same packet against the empty buffer.
                addToQueue();
                addAudioData(data, dataLen, index);

            } else if (len4 == dataLen) {
                // Example: mCurrentPos 500 and dataLen 12 fill the buffer exactly to 512; that
                // block is queued only when the next packet arrives or stopAudioData() runs.
                System.arraycopy(data, 0, mTmpBuffer, mCurrentPos, dataLen);
                mCurrentPos += dataLen;
                mTempChunkIndexs.add(index);
            } else if (len4 < dataLen) {
                //补齐前部分完整数据
                System.arraycopy(data, 0, mTmpBuffer, mCurrentPos, len4);
                mCurrentPos += len4;
                mTempChunkIndexs.add(index);
                addToQueue();

                //len4 到数据末尾，添加后半部分完整数据
                int restLen = dataLen - len4;
                System.arraycopy(data, len4, mTmpBuffer, mCurrentPos, restLen);
                mCurrentPos += restLen;
            }
        }
    }

    private void addToQueue() {
        // A separate copy is placed in both queues, and mTmpBuffer itself is replaced by
        // resetBuffer().
        byte[] value = new byte[BUFFER_SIZE];
        System.arraycopy(mTmpBuffer, 0, value, 0, BUFFER_SIZE);
        AudioDataExecutor.AudioData audioData = new AudioDataExecutor.AudioData();
        audioData.data = value;
        audioData.chunkIndexs = mTempChunkIndexs;
        mBlockingQueue.add(audioData);
        // Replaced rather than cleared, since the previous list now belongs to the queued
        // AudioData.
        mTempChunkIndexs = new ArrayList<>();
        //增加数据到补包线程，快速补齐对应的桢
        mLoseChunkBlockingQueue.add(value);
        //重新部分buffer
        resetBuffer();
        startExecutor();
    }

    private void resetBuffer() {
        mTmpBuffer = new byte[BUFFER_SIZE];
        mCurrentPos = 0;
    }

    private void startExecutor() {
        // Created once, with the lose-chunk executor as its decode-result listener.
        if (mAudioDataExecutor == null) {
            mAudioDataExecutor = new AudioDataExecutor(mBlockingQueue, mChunkIndexQueue, mChunkSize, mStreamListener);
            mAudioDataExecutor.setOnDecodeResultListener(mAudioLoseChunkExecutor);
        }

        if (mExecutorService != null) {
            // Submitted on every flush. The single-thread executor runs one task at a time and
            // run() loops until stopped, so later submissions wait behind the running one.
            mExecutorService.submit(mAudioDataExecutor);
        }
        mAudioDataExecutor.setChunkSize(mChunkSize);
    }

    public void destroy() {
        if (mExecutorService != null) {
            // shutdownNow interrupts the decoder thread while it is blocked in take(), and stop()
            // below sets its flag.
            mExecutorService.shutdownNow();
            mExecutorService = null;
        }
        if (mAudioDataExecutor != null) {
            mAudioDataExecutor.stop();
        }

        // Runs on the handler thread after 500 ms, behind messages already posted; quitSafely()
        // then ends the looper once the messages already due are handled.
        mWorkHandler.postDelayed(new Runnable() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public void run() {
                if (mAudioLoseChunkExecutor != null) {
                    mAudioLoseChunkExecutor.stop();
                }
                if (mLoseChunkExecutorService != null) {
                    mLoseChunkExecutorService.shutdown();
                    mLoseChunkExecutorService = null;
                }
                mHandlerThread.quitSafely();
            }
        }, 500);
    }

    public void handleAudioData(AudioPackageEntity dataEntity) {
        // Packets that failed CRC are dropped here; the rest are processed on the handler thread
        // in arrival order.
        if (dataEntity.isCheckCrcSuc()) {
            Message message = Message.obtain();
            message.what = MSG_HANDLE_AUIDO_DATA;
            message.obj = dataEntity;
            mWorkHandler.sendMessage(message);
        } else {
            DebugLog.d(TAG, "crc check failed, return");
        }
    }

    public synchronized void stopAudioData() {
        DebugLog.e(TAG, "stopAudioData");
        // Always flushes a full BUFFER_SIZE block, and unfilled bytes stay zero from the fresh
        // array. The end mark follows it in the decoder queue, and pending indexes are discarded.
        addToQueue();
        resetBuffer();
        if (mAudioDataExecutor != null) {
            mAudioDataExecutor.stopAudio();
        }
        mChunkIndexQueue.clear();
    }

    private class WorkHandler extends Handler {
        public WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MSG_HANDLE_AUIDO_DATA:
                    if (msg.obj != null && msg.obj instanceof AudioPackageEntity) {
                        AudioPackageEntity dataEntity = (AudioPackageEntity) msg.obj;
                        byte[] bytesp = dataEntity.getAudioData();
                        int dataLen = dataEntity.getDataLength();
                        int index = dataEntity.getChunk();

                        // Each index is queued on arrival, before its bytes form a block, so the
                        // decoder's pollIndex() takes indexes in arrival order rather than per
                        // block.
                        mChunkIndexQueue.add(index);
                        //获取当前块大小
                        mChunkSize = dataEntity.getChunkSize();
                        addAudioData(bytesp, dataLen, index);
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
