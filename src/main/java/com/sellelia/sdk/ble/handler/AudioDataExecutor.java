/*
 * Decodes and denoises audio blocks on a consumer thread. run() takes AudioData items from the
 * blocking queue it shares with AudioDataHandler. startDecode() decodes each block to PCM,
 * denoises it and passes every denoised result to the decode-result listener. It also packs the
 * same bytes into 1280-byte display buffers, which go to the stream listener with up to five chunk
 * indexes drained from the shared index queue. An item with null data, queued by stopAudio(),
 * discards the partial display buffer, and only the decoding thread touches that buffer and its
 * length.
 */
package com.sellelia.sdk.ble.handler;

import com.iflyrec.tjapp.ble.denoise.DenoiseEngine;
import com.iflyrec.tjapp.ble.sbc.SbcEncoder;
import com.sellelia.sdk.ble.api.IAudioDecodeResult;
import com.sellelia.sdk.ble.api.IDataStreamResult;
import com.sdk.common.util.ByteUtils;
import com.sellelia.sdk.common.util.DebugLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class AudioDataExecutor implements Runnable {

    private static final String TAG = "AudioDataExecutor";

    /**
     * Volatile so that a stop() call from another thread is seen by the loop, which checks it only
     * after take() returns.
     */
    private volatile boolean isInterrupt = false;

    private LinkedBlockingQueue<AudioData> mBlockingQueue;
    private IDataStreamResult mStreamListener;

    private int mChunkSize;
    private ConcurrentLinkedQueue<Integer> mChunkIndexQueue;


    /**
     * Reused list: pollIndex() clears and refills it, so the stream listener receives the same
     * instance each time and its contents change on the next delivery.
     */
    private List<Integer> mChunkIndexs;
    private byte[] mCallbackBuffer;
    /**
     * Number of bytes already written into mCallbackBuffer for the display buffer now being
     * filled.
     */
    private int mCurrentLen;
    private IAudioDecodeResult mAudioDecodeResultListener;

    public AudioDataExecutor(LinkedBlockingQueue<AudioData> blockingQueue, ConcurrentLinkedQueue<Integer> concurrentLinkedQueue, int chunkSize, IDataStreamResult streamResult) {
        this.mBlockingQueue = blockingQueue;
        this.mStreamListener = streamResult;
        this.mChunkSize = chunkSize;
        this.mChunkIndexQueue = concurrentLinkedQueue;
        mChunkIndexs = new ArrayList<>();
        mCallbackBuffer = new byte[1280];
    }

    /**
     * Drains at most five indexes per delivery: with 8 queued, 5 are taken and 3 wait for the next
     * full buffer; with 2 queued, both are taken.
     */
    private void pollIndex() {
        mChunkIndexs.clear();
        int size = mChunkIndexQueue.size();
        int deep = size > 5 ? 5 : size;
        for (int i = 0; i < deep; i++) {
            Integer chunkIndex = mChunkIndexQueue.poll();
            if (chunkIndex != null) {
                mChunkIndexs.add(chunkIndex);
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
        DebugLog.d(TAG, "AudioDataExecutor startDecode " + Thread.currentThread());
        try {
            // With BUFFER_SIZE 512 both buffers are 2048 bytes; the denoise input is built from
            // the whole PCM buffer, whatever number of bytes decoding filled.
            int pcmBufferSize = AudioDataHandler.BUFFER_SIZE * 4;
            byte[] pcmBuf = new byte[pcmBufferSize];
            byte[] out = new byte[pcmBufferSize];
            int unsigedpcmSize = SbcEncoder.decode(data, data.length, 2, pcmBuf);//解码
            DebugLog.d(TAG, "et decode file: " + unsigedpcmSize);
            //降噪算法
            if (unsigedpcmSize > 0) {
                float[] floatsRet = ByteUtils.asFloatArray(pcmBuf, pcmBufferSize);
                int outSize = DenoiseEngine.denoise(floatsRet, AudioDataHandler.BUFFER_SIZE * 2, 2, out);

                if(outSize>0){
                    // The denoiser's returned count is doubled before it is used as the byte
                    // length for both listeners.
                    outSize=outSize * 2;
                    if (mAudioDecodeResultListener != null) {
                        //for record
                        mAudioDecodeResultListener.onDecodeResult(out, outSize, chunkIndexs);
                    }

                    //for display
                    if (mCurrentLen + outSize >= 1280) {

                        // Example: mCurrentLen 1000 and outSize 600 give spaceLen 280, so the
                        // buffer is filled to 1280 and delivered, then the other 320 bytes start a
                        // new buffer and mCurrentLen becomes 320.
                        int spaceLen = 1280 - mCurrentLen;
                        //拷贝前部分完整数据
                        System.arraycopy(out, 0, mCallbackBuffer, mCurrentLen, spaceLen);

                        //此时数据已经满了，需要回调数据出去
                        pollIndex();
                        if (mStreamListener != null) {
                            mStreamListener.onAudioNotify(mCallbackBuffer, 1280, mChunkIndexs, mChunkSize);
                        }
                        //重新赋值，开启新的回调
                        mCurrentLen = 0;
                        // A fresh array rather than a cleared one, since the filled array was just
                        // handed to the stream listener.
                        mCallbackBuffer = new byte[1280];
                        //长度后半段
                        System.arraycopy(out, spaceLen, mCallbackBuffer, mCurrentLen, outSize - spaceLen);
                        mCurrentLen = outSize - spaceLen;
                    } else {
                        System.arraycopy(out, 0, mCallbackBuffer, mCurrentLen, outSize);
                        mCurrentLen = mCurrentLen + outSize;
                    }
                }

            }
        } catch (Exception e) {
            // A failure drops this block only; run() keeps taking items.
            DebugLog.e(TAG, "decode error", e);
        }
    }

    @Override
    public void run() {
        try {
            while (!isInterrupt) {
                // Blocks until an item arrives; an interrupt, such as the one from shutdownNow,
                // throws here and ends the loop through the catch.
                AudioData audioData = mBlockingQueue.take();
                startDecode(audioData);
            }

        } catch (Exception e) {
            DebugLog.e(TAG, "request error", e);
        }
    }

    public void setChunkSize(int chunkSize) {
        this.mChunkSize = chunkSize;
    }

    public void setOnDecodeResultListener(IAudioDecodeResult audioLoseChunkExecutor) {
        this.mAudioDecodeResultListener = audioLoseChunkExecutor;
    }

    public void stop() {
        DebugLog.e(TAG, "stop");
        isInterrupt = true;
    }

    void stopAudio() {
        // Added behind any pending blocks, so the display buffer is reset only after they are
        // decoded.
        mBlockingQueue.add(new AudioData());
    }

    public static class AudioData implements Serializable {
        public byte[] data;
        public List<Integer> chunkIndexs;
    }

}
