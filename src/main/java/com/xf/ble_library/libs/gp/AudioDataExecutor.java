/*
 * Consumes queued compressed audio blocks on a worker thread, decoding each with SbcEncoder,
 * denoising the result and packing the output into 1280-byte packets. Each time a packet fills, up
 * to five chunk indexes are drained from a queue shared with the producer. They are handed to the
 * listener together with the packet and the current chunk size. A block with null data discards
 * the partly filled packet, so a later stream starts from empty. The loop in run blocks on the
 * queue until stop is set or the thread is interrupted.
 */
package com.xf.ble_library.libs.gp;

import com.iflyrec.tjapp.ble.denoise.DenoiseEngine;
import com.iflyrec.tjapp.ble.sbc.SbcEncoder;
import com.sdk.common.util.ByteUtils;
import com.xf.ble_library.libs.utils.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class AudioDataExecutor implements Runnable {
    private static final String TAG = "AudioDataExecutor";

    /**
     * Checked only between blocks, so setting it does not wake a blocked take; the loop leaves at
     * once only when the thread is interrupted.
     */
    private volatile boolean isInterrupt = false;
    private LinkedBlockingQueue<AudioData> mBlockingQueue;
    private int mChunkSize;
    /**
     * Shared with the producer, which adds one index per accepted packet; pollIndex drains it.
     */
    private ConcurrentLinkedQueue<Integer> mChunkIndexQueue;
    /**
     * Reused for every packet: it is cleared at the next pollIndex, so a listener that needs the
     * indexes later must copy them during the callback.
     */
    private List<Integer> mChunkIndexs;
    private byte[] mCallbackBuffer;  // 组包的缓存
    /**
     * Bytes already written into mCallbackBuffer; between calls it stays below the buffer length.
     */
    private int mCurrentLen;
    private RecordAudioHandlerListener streamListener;

    public AudioDataExecutor(LinkedBlockingQueue<AudioData> blockingQueue, ConcurrentLinkedQueue<Integer> chunkIndexQueue, int chunkSize, RecordAudioHandlerListener listener) {
        mBlockingQueue = blockingQueue;
        mChunkSize = chunkSize;
        mChunkIndexQueue = chunkIndexQueue;
        mChunkIndexs = new ArrayList<>();
        mCallbackBuffer = new byte[1280];
        streamListener = listener;
    }


    private void pollIndex() {
        // 清空Index
        mChunkIndexs.clear();
        // 取Index
        int shouldSize = mChunkIndexQueue.size();
        // Caps the indexes reported with one packet at five; any extra stay queued for later
        // packets.
        if (shouldSize > 5) shouldSize = 5;

        for (int i = 0; i < shouldSize; i++) {
            Integer index = mChunkIndexQueue.poll();
            if (index != null) {
                mChunkIndexs.add(index);
            }
        }
    }

    private void startDecode(AudioData audioData) {
        byte[] data = audioData.data;
        // No data: the end mark queued by stopAudio(), behind the tail block it follows.
        if (data == null) {
            mCallbackBuffer = new byte[1280];
            mCurrentLen = 0;
            return;
        }

        List<Integer> chunkIndexs = audioData.chunkIndexs;

        // Core Decode
        try {
            // With BUFFER_SIZE at 512, both scratch arrays are 2048 bytes, four times an input
            // block.
            byte[] pcmBuffer = new byte[AudioDataHandler.BUFFER_SIZE * 4];
            byte[] dnsPcmBuffer = new byte[AudioDataHandler.BUFFER_SIZE * 4];

            int len = SbcEncoder.decode(data, data.length, 2, pcmBuffer);
            LogUtil.d(TAG, "et decode file: "+ len);
            if (len > 0) {
                len = DenoiseEngine.denoise(ByteUtils.asFloatArray(pcmBuffer, AudioDataHandler.BUFFER_SIZE * 4), AudioDataHandler.BUFFER_SIZE * 2, 2, dnsPcmBuffer);
                LogUtil.d("et decode ret: "+ len);
                if (len > 0) {

                    // Number of bytes taken from dnsPcmBuffer: twice the value denoise returns.
                    int newLen = len * 2;

                    // 将Buffer填满
                    if (mCurrentLen + newLen >= mCallbackBuffer.length) {
                        int tmpLen = mCallbackBuffer.length - mCurrentLen;
                        System.arraycopy(dnsPcmBuffer, 0, mCallbackBuffer, mCurrentLen, tmpLen);


                        // 组好一包了
                        // 回调Buffer
                        pollIndex();


                        // The delivered array is not reused: a new one is allocated after the
                        // call, so the listener may keep the reference.
                        if(streamListener!=null) {
                            streamListener.onAudioNotify(mCallbackBuffer, mCallbackBuffer.length, mChunkIndexs, mChunkSize);
                        }
                        LogUtil.d(TAG, "onAudioNotify mChunkIndexs==："+mChunkIndexs);
                        LogUtil.d(TAG, "onAudioNotify: mChunkSize= "+ mChunkSize);


                        // 重置数据
                        mCurrentLen = 0;
                        // 把余下的数据组成新包
                        mCallbackBuffer = new byte[mCallbackBuffer.length];
                        System.arraycopy(dnsPcmBuffer, tmpLen, mCallbackBuffer, mCurrentLen, len * 2 - tmpLen);
                        mCurrentLen = len * 2 - tmpLen;
                        LogUtil.d(TAG, " 还原=== mCurrentLen=: "+ mCurrentLen);
                        LogUtil.d(TAG, " 还原=== len=: "+ tmpLen);

                    } else {
                        LogUtil.d(TAG, "mCurrentLen=: "+mCurrentLen);
                        System.arraycopy(dnsPcmBuffer, 0, mCallbackBuffer, mCurrentLen, newLen);
                        mCurrentLen += newLen;
                    }
                }
            }
        } catch (Exception e) {
            // Any decode, denoise or copy failure is logged and that block dropped, keeping the
            // loop alive for the next one.
            LogUtil.e(TAG, "decode error" +  e);
        }
    }

    @Override
    public void run() {
        try {
            while (!isInterrupt) {
                // Blocks until the producer adds a block; an interrupt from shutdownNow throws
                // here and the empty catch ends the loop.
                AudioData data = mBlockingQueue.take();
                startDecode(data);
            }

        } catch (Exception e) {
        }
    }

    public void setChunkSize(int size) {
        mChunkSize = size;
    }

    public void stop() {
        isInterrupt = true;
    }

    /**
     * Drops a partly filled packet so the next one starts empty, once the tail queued before it is decoded.
     */
    void stopAudio() {
        mBlockingQueue.add(new AudioData());
    }

    /**
     * One queued unit: a compressed block and the chunk indexes collected with it; null data marks
     * the end of a stream.
     */
    public static class AudioData implements Serializable {
        public byte[] data;
        public List<Integer> chunkIndexs;
    }

}
