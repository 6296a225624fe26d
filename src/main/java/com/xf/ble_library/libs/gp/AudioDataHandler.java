/*
 * Gathers incoming BLE audio packets into fixed blocks of BUFFER_SIZE bytes and feeds them to
 * AudioDataExecutor. handleAudioData drops packets whose CRC check failed and posts the rest to a
 * dedicated HandlerThread. There WorkHandler checks the length, records the packet's chunk index
 * in a queue shared with the executor and appends the bytes. Every full block is copied into an
 * AudioData with the indexes collected for it and queued, and the single-thread executor is asked
 * to run the decoder loop. stopAudioData flushes the partial block and queues the end mark;
 * destroy shuts the executors down.
 */
package com.xf.ble_library.libs.gp;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.Log;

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

    private static final int MSG_HANDLE_AUIDO_DATA = 1;

    /**
     * Single thread: while the decoder loop runs, each later submission of the same runnable waits
     * in the executor's queue instead of running in parallel.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    private ExecutorService mLoseChunkExecutorService = Executors.newSingleThreadExecutor();
    /**
     * Indexes of packets whose first bytes went into the block now being filled.
     */
    private List<Integer> mTempChunkIndexs;
    private byte[] mTmpBuffer;
    private AudioDataExecutor mAudioDataExecutor;
    /**
     * Write offset into mTmpBuffer; it reaches BUFFER_SIZE only after an exact fill, and that full
     * block is flushed at the next call.
     */
    private int mCurrentPos;
    private int mChunkSize;//分包大小

    private LinkedBlockingQueue<AudioDataExecutor.AudioData> mBlockingQueue;
    private LinkedBlockingQueue<byte[]> mLoseChunkBlockingQueue;

    private ConcurrentLinkedQueue<Integer> mChunkIndexQueue;
    private RecordAudioHandlerListener mListener;

    private HandlerThread mHandlerThread;
    private WorkHandler mWorkHandler;
    /**
     * Also read by AudioDataExecutor to size its decode buffers, so changing it affects both
     * classes.
     */
    public static int BUFFER_SIZE = 512;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AudioDataHandler(RecordAudioHandlerListener callback) {
        mTempChunkIndexs = new ArrayList<>();
        mTmpBuffer = new byte[BUFFER_SIZE];
        mBlockingQueue = new LinkedBlockingQueue<>();
        mLoseChunkBlockingQueue = new LinkedBlockingQueue<>();
        mChunkIndexQueue = new ConcurrentLinkedQueue<>();
        mHandlerThread = new HandlerThread("BLE_AUDIO_DATA_THREAD");
        mHandlerThread.start();
        mWorkHandler = new WorkHandler(mHandlerThread.getLooper());

        mListener = callback;

    }

    /**
     * 循环add Data
     *
     * @param data
     */
    private synchronized void addAudioData(byte[] data, int dataLen, int chunkIndex) {
        // Synchronized with stopAudioData, which may run on a thread other than the handler's, so
        // the buffer and index list are not changed by both at once. In this branch needLen never
        // exceeds dataLen, so three cases cover it: a full buffer is flushed and the call
        // repeated, an exact fill leaves the block full until the next call, and a larger packet
        // is split across blocks.
        if (mCurrentPos + dataLen >= BUFFER_SIZE) {
            int needLen = BUFFER_SIZE - mCurrentPos;
            if (needLen == 0) {
                // add to queue
                addToQueue();
                // re-run
                addAudioData(data, dataLen, chunkIndex);
            } else if (needLen == dataLen) {
                System.arraycopy(data, 0, mTmpBuffer, mCurrentPos, dataLen);
                mCurrentPos += dataLen;
                mTempChunkIndexs.add(chunkIndex);

            } else if (needLen < dataLen) {
                // 填满
                System.arraycopy(data, 0, mTmpBuffer, mCurrentPos, needLen);
                mCurrentPos += needLen;
                mTempChunkIndexs.add(chunkIndex);
                // add to queue
                addToQueue();
                // Example: mCurrentPos 400 and dataLen 300 give needLen 112. That part completes
                // and flushes the block, then 188 bytes remain, skip the loop and leave
                // mCurrentPos at 188. Only the first block gets this packet's index.
                int offset = needLen;
                int currentDataLen = dataLen - needLen;
                // Strictly greater: exactly BUFFER_SIZE left is copied below as a full block and
                // flushed by the next call.
                while (currentDataLen > BUFFER_SIZE) {
                    System.arraycopy(data, offset, mTmpBuffer, mCurrentPos, BUFFER_SIZE);
                    mCurrentPos += BUFFER_SIZE;
                    addToQueue();
                    offset += BUFFER_SIZE;
                    currentDataLen -= BUFFER_SIZE;
                }
                // 继续填充buffer
                System.arraycopy(data, offset, mTmpBuffer, mCurrentPos, currentDataLen);
                mCurrentPos += currentDataLen;
            }
        } else {
            System.arraycopy(data, 0, mTmpBuffer, mCurrentPos, dataLen);
            mCurrentPos += dataLen;
            mTempChunkIndexs.add(chunkIndex);
        }
    }

    private void addToQueue() {

        // Always copies a whole BUFFER_SIZE block; after stopAudioData the part past mCurrentPos
        // is zero because each buffer is newly allocated.
        byte[] tmp = new byte[BUFFER_SIZE];
        System.arraycopy(mTmpBuffer, 0, tmp, 0, BUFFER_SIZE);

        AudioDataExecutor.AudioData data = new AudioDataExecutor.AudioData();
        data.data = tmp;
        // The list travels with the block and a fresh one replaces it below, so later indexes
        // never land in a block already queued.
        data.chunkIndexs = mTempChunkIndexs;

        mBlockingQueue.add(data);

        mTempChunkIndexs = new ArrayList<>();

        // 处理丢包
        mLoseChunkBlockingQueue.add(tmp);
        resetBuffer();
        startExecutor();
    }

    private void resetBuffer() {
        mTmpBuffer = new byte[BUFFER_SIZE];
        mCurrentPos = 0;
    }

    //执行队列中的数据
    private void startExecutor() {
        if (mAudioDataExecutor == null) {
            // Created once with the chunk size current at that time; later values reach it through
            // setChunkSize below.
            mAudioDataExecutor = new AudioDataExecutor(mBlockingQueue, mChunkIndexQueue, mChunkSize, mListener);
        }
        // Skipped after destroy, which clears mExecutorService.
        if (mExecutorService != null) mExecutorService.submit(mAudioDataExecutor);

        mAudioDataExecutor.setChunkSize(mChunkSize);

    }

    public void destroy() {
        // shutdownNow() interrupts the loop's blocked take(), so it ends at once.
        if (mExecutorService != null) {
            mExecutorService.shutdownNow();
            mExecutorService = null;
        }
        if (mAudioDataExecutor != null) {
            mAudioDataExecutor.stop();
        }
        mWorkHandler.postDelayed(new Runnable() {

            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public void run() {
                if (mLoseChunkExecutorService != null) {
                    mLoseChunkExecutorService.shutdown();
                    mLoseChunkExecutorService = null;
                }
                mHandlerThread.quitSafely();
            }
        }, 500);
    }

    //处理音频数据
    public void handleAudioData(AudioPackageEntity obj) {
        // Only packets that passed the CRC check reach the handler thread; the rest are logged and
        // dropped.
        if (obj.isCheckCrcSuc()) {
            Message msg = Message.obtain();
            msg.what = MSG_HANDLE_AUIDO_DATA;
            msg.obj = obj;
            mWorkHandler.sendMessage(msg);
        } else {
            DebugLog.d(TAG, "crc check failed, return");
        }
    }


    /**
     * 子线程中处理数据
     */
    private class WorkHandler extends Handler {

        public WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MSG_HANDLE_AUIDO_DATA:
                    // Ignores messages that carry no AudioPackageEntity.
                    if (msg.obj == null || !(msg.obj instanceof AudioPackageEntity)) break;
                    AudioPackageEntity data = (AudioPackageEntity) msg.obj;
                    byte[] audioData = data.getAudioData();
                    int dataLength = data.getDataLength();
                    // Keeps dataLength within the array so the copies in addAudioData stay in
                    // bounds.
                    if (audioData == null || dataLength < 0 || dataLength > audioData.length) {
                        DebugLog.d(TAG, "invalid audio data length, return");
                        break;
                    }
                    int chunk = data.getChunk();
                    // One index per accepted packet; the executor drains up to five of them for
                    // each PCM packet it emits.
                    mChunkIndexQueue.add(chunk);

                    // The latest packet's chunk size replaces the previous one and is pushed to
                    // the executor at the next flush.
                    mChunkSize = data.getChunkSize();
                    //最后调用处理音频数据的方法
                    addAudioData(audioData, dataLength, chunk);
                    Log.d(TAG, "收到数据==" + audioData.length);
                    Log.d(TAG, "收到数据==" + dataLength);
                    Log.d(TAG, "收到数据==" + chunk);
                    break;
            }
        }
    }

    public synchronized void stopAudioData() {
        // Queues the partial block as a full-size one, then the executor's end mark behind it, so
        // the tail is decoded before the packet buffer is discarded.
        addToQueue();
        resetBuffer();

        if (mAudioDataExecutor != null) {
            mAudioDataExecutor.stopAudio();
        }

        // Drops indexes not yet reported so the next stream's packets do not carry them.
        mChunkIndexQueue.clear();
    }

}
