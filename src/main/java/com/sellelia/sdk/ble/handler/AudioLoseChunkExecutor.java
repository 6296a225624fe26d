/*
 * Collects decoded audio chunks and regroups them into runs of four consecutive chunk indices. A
 * producer calls onDecodeResult, which cuts a buffer into 256-byte chunks and queues them. On a
 * worker thread, run takes each chunk, adds it to a temporary deque and calls startDecode.
 * startDecode checks the four entries for consecutive indices and either combines them or drops
 * the head. stop ends the loop by setting a flag and interrupting the worker.
 */
package com.sellelia.sdk.ble.handler;

import android.os.Build;

import androidx.annotation.RequiresApi;

import com.sellelia.sdk.ble.api.IAudioDecodeResult;
import com.sellelia.sdk.common.util.DebugLog;
import com.sellelia.sdk.common.util.ListUtils;

import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.LinkedBlockingQueue;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class AudioLoseChunkExecutor implements Runnable, IAudioDecodeResult {


    private static final String TAG = "AudioLoseChunkExecutor";

    /**
     * Set by stop on another thread; volatile so the worker sees the change.
     */
    private volatile boolean isInterrupt = false;

    /**
     * Recorded by run so stop can interrupt the thread blocked in take; it is null until run
     * starts.
     */
    private volatile Thread mWorkerThread;

    //临时解解码数据
    private Deque<AudioInfo> mTempDeque = new ConcurrentLinkedDeque<AudioInfo>();
    /**
     * Unbounded hand-off from onDecodeResult to the run loop, which blocks in take.
     */
    private LinkedBlockingQueue<AudioInfo> mLoseChunkBlockingQueue;
    //解码缓存当前的包序号
    private int mCurrentChunkIndex;
    //解码数据长度
    private int mAudioDataLength;
    private static final int CHUNK_SIZE = 256;

    public AudioLoseChunkExecutor() {
        mLoseChunkBlockingQueue = new LinkedBlockingQueue<AudioInfo>();
    }


    /**
     * Adds every entry's data length to mAudioDataLength and checks that each adjacent pair of
     * chunk indices differs by exactly one. For example, 5,6,7,8 passes and sets
     * mCurrentChunkIndex to 8, while 5,6,8,9 fails and leaves it unchanged. An empty deque returns
     * false.
     */
    private boolean chunkIsSequence(Deque<AudioInfo> dequeData) {

        if (!ListUtils.isEmpty(dequeData)) {
            List<Integer> sequence = new ArrayList<Integer>();
            for (AudioInfo data : dequeData) {
                //计算长度
                mAudioDataLength += data.data.length;
                sequence.add(data.chunkIndex);
            }
            int i = 0, j = 1;

            while (j < sequence.size()) {
                Integer one = sequence.get(i);
                Integer two = sequence.get(j);
                // two - 1 is an int, so one is unboxed and the indices are compared by value.
                if (one != two - 1) {
                    return false;
                }
                j++;
                i++;
            }
            //如果返回TRUE 表示0-3是连续的，那么设置当前缓存最大值
            mCurrentChunkIndex = sequence.get(sequence.size() - 1);
            return true;
        }
        return false;
    }

    /**
     * Needs at least four queued entries. Each is polled and copied to offset index*256, so four
     * 256-byte chunks fill bytes 0..1023.
     */
    private byte[] getCombineAudioData() {
        byte[] audioData = new byte[mAudioDataLength];
        int index = 0;

        while (index < 4) {
            AudioInfo cur = mTempDeque.poll();

            System.arraycopy(cur.data, 0, audioData, index * CHUNK_SIZE, cur.data.length);
            index++;
        }

        return audioData;
    }

    private void startDecode() {
        //当队列数据量大于4 开始解码
        if (mTempDeque.size() >= 4) {

            boolean isSequence = chunkIsSequence(mTempDeque);
            // A consecutive run ending at index 8 gives 8 % 4 = 0, so the four chunks are
            // combined; a run ending at 7 gives 3, and only the head is dropped, sliding the
            // window by one.
            int last = mCurrentChunkIndex % 4;

            if (!isSequence) {
                //如果包序号不连续，那么移除队列头一个数据
                mTempDeque.poll();
            } else {
                //包序号是连续的情况下要对是否是第四个包进行判断
                if (last == 0) {
                    //获得拼接后的压缩数据
                    getCombineAudioData();
                } else {
                    //不是四个包连续的情况下也要移除头
                    mTempDeque.poll();
                }
            }
            //重置数据长度
            mAudioDataLength = 0;
        }
    }

    @Override
    public void onDecodeResult(byte[] data, int len, List<Integer> chunkIndex) {


        // Makes one 256-byte chunk per entry of chunkIndex, taking the i-th chunk from offset
        // i*256. data shorter than chunkIndex.size()*256 bytes makes arraycopy throw.
        for (int i = 0; i < chunkIndex.size(); i++) {

            byte[] chunkData = new byte[CHUNK_SIZE];
            Integer chunk = chunkIndex.get(i);

            AudioInfo audioInfo = new AudioInfo();
            audioInfo.data = data;
            audioInfo.len = CHUNK_SIZE;
            audioInfo.chunkIndex = chunk;

            System.arraycopy(data, i * CHUNK_SIZE, chunkData, 0, chunkData.length);

            audioInfo.data = chunkData;

            mLoseChunkBlockingQueue.add(audioInfo);
        }


    }

    @Override
    public void run() {
        //持续堵塞获取acl数据然后解码
        try {
            mWorkerThread = Thread.currentThread();
            // The flag is checked only after take() returns; stop() interrupts a thread blocked
            // in take().
            while (!isInterrupt) {
                //一直获取数据
                AudioInfo audioInfo = mLoseChunkBlockingQueue.take();
                // Each take adds one entry, and startDecode removes one or four once four are
                // present, so the check runs on the most recent four.
                mTempDeque.add(audioInfo);
                startDecode();
            }
        } catch (Exception e) {
            // Any exception, including the InterruptedException that stop causes in take, ends the
            // loop.
            DebugLog.e(TAG, "request error", e);
        }
    }

    public void stop() {
        DebugLog.e(TAG, "stop");
        isInterrupt = true;
        // Read once into a local so the null check and the interrupt use the same reference.
        Thread worker = mWorkerThread;
        if (worker != null) {
            worker.interrupt();
        }
    }

    public static class AudioInfo {
        public byte[] data;
        public int len;
        public int chunkIndex;
    }
}
