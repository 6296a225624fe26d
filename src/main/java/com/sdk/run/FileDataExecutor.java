/*
 * Forwards queued file-transfer packages to the listener on its own loop and can append raw bytes
 * to a file under the external storage directory. run() blocks on the queue and calls onFileData
 * for each bean until stop() sets the flag.
 */
package com.sdk.run;

import android.os.Environment;

import com.sdk.bean.AudioPackageBean;
import com.sdk.common.util.BleLog;
import com.sdk.interfaceview.DataStreamCall;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.LinkedBlockingQueue;

public class FileDataExecutor implements Runnable {
    private static final String TAG = "FileDataExecutor";
    private LinkedBlockingQueue<AudioPackageBean> mBlockingQueue;

    private String mDecodeFileName = "record_out.pcm";
    private long currentLength;

    private volatile boolean isInterrupt = false;
    private DataStreamCall streamCall;
    private long lastTime = -1;

    /**
     * Built once, when the class loads.
     */
    private static final String PATH = Environment.getExternalStorageDirectory() + "/FileDemo/file/";

    public FileDataExecutor(LinkedBlockingQueue<AudioPackageBean> blockingQueue, DataStreamCall streamCall) {
        mBlockingQueue = blockingQueue;
        this.streamCall = streamCall;
    }

    // 每4字节只保留前2字节
    private byte[] handlerBuffer(byte[] oldByte, int length) {
        byte[] newByte = new byte[length / 2];
        for (int i = 0; i < length / 4; i++) {
            System.arraycopy(oldByte, i * 4, newByte, i * 2, 2);
        }
        return newByte;
    }

    @Override
    public void run() {
        // 在run中不解析音频数据以外的字段
        try {
            while (!isInterrupt) {

                // 会卡在此处，直到其队列接到数据
                AudioPackageBean bean = mBlockingQueue.take();
                if (streamCall != null) {
                    // A callback failure is logged and the loop goes on with the next bean.
                    try {
                        streamCall.onFileData(bean);
                    } catch (Exception e) {
                        BleLog.e(TAG, "callback error", e);
                    }
                }
            }

            BleLog.d(TAG, "loop end");
        } catch (Exception e) {
            BleLog.e(TAG, "request error", e);
        }
    }

    /**
     * Appends the first len bytes to PATH + name, seeking to the current end so repeated calls add
     * up; synchronized so appends from several threads on this instance do not interleave. A len
     * larger than sumBytes throws from arraycopy, IOExceptions are printed, and an opened file is
     * closed in the finally block.
     */
    public synchronized void saveFile(byte[] sumBytes, int len, String name) {
        RandomAccessFile writeFile = null;
        if (sumBytes == null || sumBytes.length == 0) {
            return;
        }
        byte[] buffer = new byte[len];
        System.arraycopy(sumBytes, 0, buffer, 0, len);
        // 目录不存在时创建
        File fileDir = new File(PATH);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        try {
            writeFile = new RandomAccessFile(PATH + name, "rw");
            writeFile.seek(writeFile.length());
            writeFile.write(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != writeFile) {
                try {
                    writeFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public void stop() {
        isInterrupt = true;
    }

}
