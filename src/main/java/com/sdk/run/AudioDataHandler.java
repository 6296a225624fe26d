/*
 * Reassembles CRC-checked audio packets into fixed 512-byte blocks for an AudioDataExecutor.
 * handleAudioData posts good packets to a dedicated HandlerThread. There, WorkHandler validates
 * the length, records the chunk number in a queue shared with the executor, and appends the bytes
 * through addAudioData. Each full block is copied by addToQueue, together with its chunk numbers,
 * into the blocking queue, and the executor is started on a one-thread pool. stopAudioData flushes
 * a partial block.
 */
package com.sdk.run;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.RequiresApi;

import com.sdk.bean.AudioPackageBean;
import com.sdk.common.util.BleLog;
import com.sdk.interfaceview.DataStreamCall;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class AudioDataHandler {
    private final static String TAG = AudioDataHandler.class.getSimpleName();
    /**
     * Block size in bytes, and also the largest packet WorkHandler accepts; that cap ensures each
     * split or recursion in addAudioData fits in one fresh block.
     */
    public static int BUFFER_SIZE = 256 * 2;
    private int mCurrentPos;
    private AudioDataExecutor mAudioDataExecutor;
    private int mChunkSize;
    private final static int MSG_HANDLE_AUIDO_DATA = 1;
    private HandlerThread mHandlerThread;
    private WorkHandler mWorkHandler;
    private byte[] mTmpBuffer;
    private LinkedBlockingQueue<AudioDataExecutor.AudioData> mBlockingQueue;
    private LinkedBlockingQueue<byte[]> mLoseChunkBlockingQueue;
    private ConcurrentLinkedQueue<Integer> mChunkIndexQueue;    //丢包队列
    private ExecutorService mLoseChunkExecutorService= Executors.newSingleThreadExecutor();
    private ExecutorService mExecutorService;
    private DataStreamCall streamCall;
    /**
     * Chunk numbers for the block being filled; each flush hands this list to the AudioData and
     * replaces it, so every block owns its own list.
     */
    private List<Integer> mTempChunkIndexs;
    public AudioDataHandler(DataStreamCall call){
        mExecutorService = Executors.newSingleThreadExecutor();
        mTempChunkIndexs=new ArrayList<>();
        mTmpBuffer = new byte[BUFFER_SIZE];
        mBlockingQueue = new LinkedBlockingQueue<>();
        mLoseChunkBlockingQueue = new LinkedBlockingQueue<>();
        mChunkIndexQueue =new ConcurrentLinkedQueue();
        mHandlerThread = new HandlerThread("BLE_AUDIO_DATA_THREAD");
        // The thread must be started before getLooper() so that a looper exists for WorkHandler.
        mHandlerThread.start();
        mWorkHandler = new WorkHandler(mHandlerThread.getLooper());
        this.streamCall=call;
    }

    /**
     * stop() only sets the consumer's flag, while shutdownNow also interrupts its blocking take();
     * the rest of the teardown is posted to the work handler with a 500 ms delay.
     */
    public void destroy() {
        if(mAudioDataExecutor!=null){
            mAudioDataExecutor.stop();
        }
        if(mExecutorService!=null){
            mExecutorService.shutdownNow();
            mExecutorService=null;
        }
        mWorkHandler.postDelayed(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void run() {
                if(mLoseChunkExecutorService!=null){
                    mLoseChunkExecutorService.shutdown();
                    mLoseChunkExecutorService=null;
                }
                mHandlerThread.quit();
            }
        },500);

    }

    public void handleAudioData(AudioPackageBean audioData) {
        if (audioData.isCheckCrcSuc()) {
            Message message = Message.obtain();
            message.what = MSG_HANDLE_AUIDO_DATA;
            message.obj = audioData;
            mWorkHandler.sendMessage(message);
        } else {
            BleLog.d(TAG, "crc check failed, return");
        }
    }

    public void stopAudioData(){
        BleLog.e(TAG,"stopAudioData");
        // Holds the same lock as addAudioData, so the flush cannot interleave with an append. The
        // partial block is queued zero-padded to BUFFER_SIZE, because addToQueue copies the whole
        // array.
        synchronized (this) {
            addToQueue();
            resetBuffer();
        }
        if(mAudioDataExecutor!=null)mAudioDataExecutor.stopAudio();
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
                    if (msg.obj != null) {
                        if (msg.obj instanceof AudioPackageBean) {
                            AudioPackageBean audioPackageBean = (AudioPackageBean) msg.obj;
                            byte[] audioBuffer = audioPackageBean.getAudioData();
                            int dataLength = audioPackageBean.getDataLength();
                            int chunk = audioPackageBean.getChunk();
                            // Rejects a negative length, one beyond the array, or one above a
                            // block; a rejected packet's chunk is not recorded.
                            if (audioBuffer == null || dataLength < 0
                                    || dataLength > audioBuffer.length || dataLength > BUFFER_SIZE) {
                                BleLog.d(TAG, "invalid audio data length, return");
                                break;
                            }
                            mChunkIndexQueue.add(chunk);
                            mChunkSize = audioPackageBean.getChunkSize();
                            addAudioData(audioBuffer, dataLength,chunk);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Take BUFFER_SIZE 512. At pos 500 with 20 bytes, read is 12: 12 bytes complete the block, the
     * block is queued, and the last 8 bytes start the next block at pos 8, with the chunk listed
     * only in the first block. At pos 492 with 20 bytes, the block fills to exactly 512 without
     * flushing; the next packet sees read 0, flushes, and recurses once into an empty block.
     */
    private synchronized void addAudioData(byte[] audioBuffer, int dataLength,int chunk) {
        if (mCurrentPos + dataLength >= BUFFER_SIZE) {
            int read = BUFFER_SIZE - mCurrentPos;
            if (read == 0) {
                addToQueue();
                addAudioData(audioBuffer, dataLength,chunk);
            } else if (read == dataLength) {
                System.arraycopy(audioBuffer, 0, mTmpBuffer, mCurrentPos, dataLength);
                mCurrentPos += dataLength;
                mTempChunkIndexs.add(chunk);
            } else if (read < dataLength) {
                System.arraycopy(audioBuffer, 0, mTmpBuffer, mCurrentPos, read);
                mCurrentPos += read;
                mTempChunkIndexs.add(chunk);
                addToQueue();

                dataLength = dataLength - read;
                System.arraycopy(audioBuffer, read, mTmpBuffer, mCurrentPos, dataLength);
                mCurrentPos += dataLength;
            }
        } else {
            System.arraycopy(audioBuffer, 0, mTmpBuffer, mCurrentPos, dataLength);
            mCurrentPos += dataLength;
            mTempChunkIndexs.add(chunk);
        }
    }

    private void addToQueue() {
        // The copy, plus the new array from resetBuffer, keeps later appends from touching the
        // queued bytes; the same copy also goes to mLoseChunkBlockingQueue.
        byte[] tmpBuffer = new byte[BUFFER_SIZE];
        System.arraycopy(mTmpBuffer, 0, tmpBuffer, 0, BUFFER_SIZE);
        AudioDataExecutor.AudioData data=new AudioDataExecutor.AudioData();
        data.data=tmpBuffer;
        data.chunkIndexs= mTempChunkIndexs;
        mBlockingQueue.add(data);
        mTempChunkIndexs=new ArrayList<>();
        mLoseChunkBlockingQueue.add(tmpBuffer);
        resetBuffer();
        startExecutor();
    }

    private void resetBuffer() {
        mTmpBuffer = new byte[BUFFER_SIZE];
        mCurrentPos = 0;
    }

    private void startExecutor() {
        // The executor is built once, with the chunk size known at the first flush, and
        // setChunkSize keeps it current; submission is skipped after destroy has nulled the
        // service.
        if (mAudioDataExecutor == null)
            mAudioDataExecutor = new AudioDataExecutor(mBlockingQueue ,mChunkIndexQueue,mChunkSize, streamCall);
        if (mExecutorService != null) {
            mExecutorService.submit(mAudioDataExecutor);
        }
        mAudioDataExecutor.setChunkSize(mChunkSize);
    }

}
