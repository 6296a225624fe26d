/*
 * Runs a worker loop that takes audio packets from a blocking queue, SBC-decodes each one into a
 * 2048-byte buffer and denoises the decoded samples. It then passes the denoised bytes to the
 * stream listener, together with the packet's chunk numbers, last-chunk flag and operation number.
 * A packet whose decode or denoise length is zero or less is dropped without a callback. stop()
 * ends the loop from another thread by setting a volatile flag and interrupting the thread
 * recorded at the start of run().
 */
package com.sellelia.sdk.ble.handler;

import android.os.Environment;

import com.iflyrec.tjapp.ble.denoise.DenoiseEngine;
import com.iflyrec.tjapp.ble.sbc.SbcEncoder;
import com.sellelia.sdk.ble.api.IDataStreamResult;
import com.sellelia.sdk.common.entity.AudioPackageEntity;
import com.sdk.common.util.ByteUtils;
import com.sellelia.sdk.common.util.DebugLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * @desc: 音频数据处理线程(SBC 解码 / 降噪)
 */
public class FileDataExecutor implements Runnable {

    private static final String TAG = "FileDataExecutor";
    private LinkedBlockingQueue<AudioPackageEntity> mBlockingQueue;//阻塞队列
    private volatile boolean isInterrupt = false;//是否终止
    /**
     * Recorded in run() so that stop(), called on another thread, can interrupt a blocked take().
     */
    private volatile Thread mWorkerThread;
    private IDataStreamResult mStreamListener;//streamListener
    private static final String PATH = Environment.getExternalStorageDirectory() + "/FileDemo/file/";//文件夹路径
    private String mDecodeFileName = "record_out.pcm";
    /**
     * Running total of raw packet bytes passed to startDecode.
     */
    private long currentLength;
    private long lastTime = -1;

    /**
     * 构造方法
     *
     * @param queue    阻塞队列
     * @param callback 音频流状态回调
     */
    public FileDataExecutor(LinkedBlockingQueue<AudioPackageEntity> queue, IDataStreamResult callback) {

        this.mBlockingQueue = queue;
        this.mStreamListener = callback;
    }

    /**
     * 接受的原始byte数组每4字节取前2字节
     *
     * @param rowBuf 原始byte数组
     * @param length 长度
     * @return 处理后的数据
     */
    private byte[] handlerBuffer(byte[] rowBuf,int length) {


        // Keeps the first two bytes of every four. For length 8, bytes 0–1 and 4–5 are copied into
        // a 4-byte result. For length 10, only two groups are copied and the last of the 5 result
        // bytes stays zero.
        byte []audioBuf = new byte[length/2];
        for (int i = 0; i< length/4 ;i++) {

            System.arraycopy(rowBuf, i*4, audioBuf,i*2,2);

        }

        return audioBuf;
    }

    /**
     * 解码(SBC 解码和降噪处理)
     *
     * @param chank 数据帧
     */
    private void startDecode(AudioPackageEntity chank) {


        DebugLog.d(TAG, "startDecode");

        try{
            byte[] audioBuf2 = new byte[2048];

            byte[] denoiseBuf = new byte[2048];
            byte[] rom = chank.getAudioData();
            int romLength = rom.length;
            // Counts the raw packet size before decoding, so packets that later fail to decode are
            // still counted.
            currentLength = currentLength + romLength;
            int decLen = SbcEncoder.decode(rom, romLength, 2, audioBuf2);//SBC 解码
            DebugLog.d(TAG, "get decode file: " + decLen);
            // A decode result of zero or less drops the packet silently, and the listener gets no
            // callback for it.
            if (decLen <= 0) {
                return;
            }

            // The decode output is converted in full (all 2048 bytes), whatever decLen was.
            int denLen = DenoiseEngine.denoise(ByteUtils.asFloatArray(audioBuf2, 2048), 1024, 2, denoiseBuf);//声音降噪

            DebugLog.d(TAG, "get denoise file: " + denLen);
            if (denLen <= 0) {
                return;
            }

            DebugLog.d(TAG, "denoise suc ");
            // The listener receives twice the denoise return value as the byte length. For
            // example, a return of 512 is reported as 1024 bytes of denoiseBuf.
            int lengthCallback = denLen * 2;
            DebugLog.d(TAG, "callback file size: " + lengthCallback);
            int chankTotalNum = chank.getTotalChunkNum();
            int chankCurrNum = chank.getCurChunkNum();
            if (mStreamListener != null) {
                mStreamListener.onFileDataNotify(denoiseBuf, lengthCallback, chankTotalNum, chankCurrNum, chank.isLastChunk(), chank.getOptNum());
            }

        }catch (Exception e){
            DebugLog.e(TAG, "error ", e);
        }


    }

    /**
     * Thread run()
     */
    @Override
    public void run() {

        // Set before the loop, so an interrupt from stop() can reach the take() below.
        mWorkerThread = Thread.currentThread();
        try {
            // isInterrupt is volatile so stop() from another thread is seen; stop() also interrupts
            // a blocked take().
            while (!isInterrupt) {
                // step 1
                AudioPackageEntity chank = mBlockingQueue.take();
                startDecode(chank);
            }
            DebugLog.d(TAG, "loop end");
        } catch (Exception ex) {
            DebugLog.e(TAG, "request error", ex);
        }
    }

    /**
     * Appends the first length bytes of buf to a file under the external storage folder. It
     * creates the folder if needed, and seeks to the end so that repeated calls append. A null or
     * empty buf does nothing, while a length larger than buf makes arraycopy throw.
     */
    public synchronized void saveFile(byte[] buf, int length, String fileName) {
        if (buf == null || buf.length == 0)
            return;
        byte[] bufTmp = new byte[length];
        System.arraycopy(buf, 0, bufTmp, 0, length);
        File dirF = new File(PATH);
        if (!dirF.exists()) {
            dirF.mkdirs();
        }
        RandomAccessFile rd = null;
        try {
            rd = new RandomAccessFile(PATH + fileName, "rw");
            rd.seek(rd.length());
            rd.write(bufTmp);
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (rd != null) {
                try {
                    rd.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * 停止轮询
     */
    public void stop() {

        isInterrupt = true;
        Thread worker = mWorkerThread;
        if (worker != null) {
            // If run() has not started yet, worker is null. The flag alone then keeps the loop
            // from running.
            worker.interrupt();
        }
    }

}
