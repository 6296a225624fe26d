/*
 * Reassembles framed packets from byte fragments on a consumer thread and routes them by type.
 * run() takes each fragment from the blocking queue, appends it to mHandlingBuffer, copies out all
 * accumulated bytes, clears the accumulation and calls handleData(). That method needs the frame
 * marker in the first four bytes and reads the payload length at offset 10; a frame is 14 header
 * bytes plus the payload, whose last byte is a checksum. It then parses a complete frame, splits
 * off and reprocesses trailing bytes, or writes an incomplete frame back for the next fragment to
 * extend. parserAudioData() builds an AudioPackageEntity, sent to the record handler for command
 * 0x01 and to the file handler otherwise.
 */
package com.sellelia.sdk.ble.handler;

import android.os.Build;

import androidx.annotation.RequiresApi;

import com.sellelia.sdk.ble.api.IDataStreamResult;
import com.sellelia.sdk.common.entity.AudioPackageEntity;
import com.sdk.common.util.ByteUtils;
import com.sellelia.sdk.common.util.DebugLog;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

public class AudioDataParser implements Runnable {

    private static final String TAG = "AudioDataParser";

    /**
     * Volatile so that stop() from another thread is seen; the loop checks it only after take()
     * returns.
     */
    private volatile boolean isInterrupt = false;
    private LinkedBlockingQueue<byte[]> mBlockingQueue;

    /**
     * Holds an incomplete frame between fragments; its 2560 bytes cap a frame at 2560 bytes, so a
     * payload length above 2546 is rejected.
     */
    private byte[] mHandlingBuffer;
    private byte[] mBuffer;

    /**
     * Read from header bytes 10 to 13; the whole frame spans this length plus 14 bytes.
     */
    private int mPayloadSumLength;      //有效载荷的长度
    private int mHandleLength;          //记录解析处理的长度
    private int mAudioLength;
    private int mCurrentBufferLength;

    /**
     * Set once a marked header is seen; while it is set, unmarked fragments are kept as frame
     * continuation instead of being dropped.
     */
    private boolean isPackageParsing;   //是否包解析中

    private AudioPackageEntity.Type type;

    private int totalChunkNum;
    private int curChunkNum;
    private int isLastChunk;
    private int chunkIndex;
    private int mOptNum;

    private AudioDataHandler mRecordDataHander;
    private FileDataHandler mFileDataHander;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AudioDataParser(LinkedBlockingQueue<byte[]> blockingQueue, IDataStreamResult streamResult) {
        this.mBlockingQueue = blockingQueue;
        // Each parser builds its own handlers; the record handler starts its own HandlerThread and
        // executors in its constructor.
        mRecordDataHander = new AudioDataHandler(streamResult);
        mFileDataHander = new FileDataHandler(streamResult);

        mBuffer = new byte[2560];
        mHandlingBuffer = new byte[2560];
    }


    //检查校验和是否OK
    private boolean isCheckCrcSuc(byte[] buffer, int sumLenght) {
        //获取校验和
        int checkSum = byteToInt(buffer[sumLenght - 1]);
        //计算校验和
        int findCRC = ByteUtils.findCRC(buffer, sumLenght - 1);
        // Example: for a 41-byte frame the checksum is byte 40, compared with ByteUtils.findCRC
        // over bytes 0 to 39. The stored byte is read unsigned, so 0x80 to 0xFF compare as 128 to
        // 255.
        return findCRC == checkSum;
    }

    //解析音频数据
    private void parserAudioData(byte[] send, int length, boolean isToProcess) {
        // Guards the reads of the command bytes at offsets 14 and 15.
        if (send.length < 16) {
            DebugLog.d(TAG, "package too short, discard data");
            resetBuffer();
            return;
        }
        byte[] cmdidBytes = new byte[2];
        System.arraycopy(send, 14, cmdidBytes, 0, 2);
        // Only the second of the two command bytes decides the packet type.
        int cmdid = byteToInt(cmdidBytes[1]);
        //获取音频数据
        int dataLenght = 0;
        byte[] bytes1 = new byte[0];
        if (cmdid == 0x01) {
            type = AudioPackageEntity.Type.RECORD_DATA;
            // Record payload: 2 command bytes, 4 index bytes, the audio and 1 checksum byte, so
            // the audio is length minus 7; e.g. payload length 27 gives 20 audio bytes at offsets
            // 20 to 39.
            dataLenght = length - 7;
            if (dataLenght < 0) {
                DebugLog.d(TAG, "invalid record data length, discard data");
                resetBuffer();
                return;
            }
            //获取当前桢索引
            byte[] indexBytes = new byte[4];
            System.arraycopy(send, 16, indexBytes, 0, 4);
            chunkIndex = ByteUtils.bytesToInt(indexBytes, 0);
            if (isToProcess) {
                bytes1 = new byte[dataLenght];
                System.arraycopy(send, 20, bytes1, 0, bytes1.length);
            }
        } else {
            //文件传输数据
            type = AudioPackageEntity.Type.FILE_DATA;
            // File payload: 2 command bytes, 4-byte values at 16, 20 and 24, a last-chunk byte at
            // 28, the data and a checksum byte. The data is therefore length minus 16 and starts
            // at 29; e.g. payload length 116 gives 100 data bytes.
            if (length < 16) {
                DebugLog.d(TAG, "invalid file data length, discard data");
                resetBuffer();
                return;
            }
            {
                byte[] optNumBytes = new byte[4];
                System.arraycopy(send, 16, optNumBytes, 0, 4);
                mOptNum = ByteUtils.bytesToInt(optNumBytes, 0);
            }
            {
                byte[] totalChunkNumBytes = new byte[4];
                System.arraycopy(send, 20, totalChunkNumBytes, 0, 4);
                totalChunkNum = ByteUtils.bytesToInt(totalChunkNumBytes, 0);
                DebugLog.d(TAG, "get totalChunkNum " + totalChunkNum);
            }
            {
                byte[] curChunkNumBytes = new byte[4];
                System.arraycopy(send, 24, curChunkNumBytes, 0, 4);
                curChunkNum = ByteUtils.bytesToInt(curChunkNumBytes, 0);
                DebugLog.d(TAG, "get curChunkNum " + curChunkNum);
            }
            {
                byte[] isLastChunkBytes = new byte[4];
                // Only the byte at offset 28 is copied; the other three bytes of the array stay
                // zero before conversion.
                System.arraycopy(send, 28, isLastChunkBytes, 0, 1);
                isLastChunk = ByteUtils.bytesToInt(isLastChunkBytes, 0);
                DebugLog.d(TAG, "get isLastChunk " + isLastChunk);
            }
            {
                dataLenght = length - 16;
                DebugLog.d(TAG, "get dataLength " + dataLenght);
            }
            {
                if (isToProcess) {
                    bytes1 = new byte[dataLenght];
                    System.arraycopy(send, 29, bytes1, 0, bytes1.length);
                    DebugLog.d(TAG, "bytes is " + Arrays.toString(bytes1));
                }
            }
        }

        mAudioLength = dataLenght;

        if (!isToProcess) {
            //如果不足一包，继续收数据
            System.arraycopy(send, 0, mBuffer, mCurrentBufferLength, send.length);
            mCurrentBufferLength += send.length;
            DebugLog.d(TAG, "handle over, buffer data: " + mCurrentBufferLength);
        } else {
            AudioPackageEntity messageEntity = new AudioPackageEntity();
            // Set to true because handleData() verified the checksum before calling;
            // AudioDataHandler drops entities without this flag.
            messageEntity.setCheckCrcSuc(true);
            messageEntity.setCurChunkNum(curChunkNum);
            messageEntity.setTotalChunkNum(totalChunkNum);
            messageEntity.setDataLength(mAudioLength);
            messageEntity.setIsLastChunk(isLastChunk);
            messageEntity.setAudioData(bytes1);
            messageEntity.setType(type);
            // The chunk size is this frame's audio byte count, which the record handler stores as
            // its current chunk size.
            messageEntity.setChunkSize(mAudioLength);
            messageEntity.setOptNum(mOptNum);
            messageEntity.setChunk(chunkIndex);
            handleAudioData(messageEntity);

            //重置缓存和数据，包解析操作
            resetBuffer();
        }
    }


    /**
     * Full reset of both buffers, the parsed fields and the in-progress flag, so the next fragment
     * is dropped unless it starts with a marked header.
     */
    private void resetBuffer() {
        resetTmpBuffer();
        resetTmpVar();
        mBuffer = new byte[2560];
        isPackageParsing = false;
    }

    /**
     * Clears only the accumulation; run() calls this before every handleData() call, so
     * handleData() can write back what it keeps.
     */
    private void resetTmpBuffer() {
        mHandlingBuffer = new byte[2560];
        mHandleLength = 0;
    }

    private void resetTmpVar() {
        mPayloadSumLength = 0;
        mAudioLength = 0;
        mCurrentBufferLength = 0;
        isPackageParsing = false;
        totalChunkNum = 0;
        curChunkNum = 0;
        isLastChunk = 0;
    }

    public int byteToInt(byte b) {
        return b & 0xFF;
    }

    /**
     * Each byte becomes two lowercase hex digits, zero-padded: 0x05 gives "05" and -1 gives "ff".
     */
    public String bytesToHex(byte[] bytes) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            String tmp = Integer.toHexString(bytes[i] & 0XFF);
            if (tmp.length() < 2) {
                stringBuffer.append(0);
            }
            stringBuffer.append(tmp);
        }
        return stringBuffer.toString();
    }

    /**
     * The loop reads the stop flag only after a blocked take() returns one more fragment; both
     * handlers are destroyed right away.
     */
    public void destroy() {
        stop();
        DebugLog.e(TAG, "destroy");
        mBlockingQueue.clear();
        mRecordDataHander.destroy();
        mFileDataHander.destroy();
    }

    public void handleAudioData(AudioPackageEntity messageEntity) {
        // Any type other than RECORD_DATA, including null, goes to the file handler.
        if (!AudioPackageEntity.Type.RECORD_DATA.equals(messageEntity.getType())) {
            mFileDataHander.handleAudioData(messageEntity);
        } else {
            mRecordDataHander.handleAudioData(messageEntity);
        }
    }

    /**
     * 解析处理数据
     *
     * @param data
     */
    public void handleData(byte[] data) {
        // Fragments under 14 bytes skip the marker test and are treated as continuation of a
        // frame.
        boolean isHeader = false;

        //判断是否为header包
        int dataLen = data.length;
        if (dataLen >= 14) {
            //是否为数据头包
            byte[] head = new byte[4];
            System.arraycopy(data, 0, head, 0, head.length);
            // The first four bytes, rendered as hex, must equal the frame marker.
            isHeader = "0055ffaa".equalsIgnoreCase(bytesToHex(head));

            if (!isHeader && !isPackageParsing) {
                //不是header包,且在没有解析包的情况，丢掉这个分段的数据
                DebugLog.d(TAG, "not find header info, discust data");
                return;
            }
        } else {
            DebugLog.d(TAG, "get data length below 14, wait next package ");
        }

        if (!isHeader) {
            //body 包
            DebugLog.d(TAG, "current is body of part package");
            // run() has already cleared the accumulation and passed every stored byte in data, so
            // writing back from offset 0 restores it for the next fragment to extend.
            System.arraycopy(data, 0, mHandlingBuffer, 0, data.length);
            mHandleLength += data.length;
            return;
        }

        //第一次进行解析
        {
            isPackageParsing = true;
            byte[] bytes = new byte[4];
            System.arraycopy(data, 10, bytes, 0, 4);
            mPayloadSumLength = ByteUtils.bytesToInt(bytes, 0);

            // Keeps the frame within the 2560-byte buffer: payload 2546 gives a 2560-byte frame
            // and is accepted, and 2547 is rejected.
            if (mPayloadSumLength < 0 || mPayloadSumLength > mHandlingBuffer.length - 14) {
                DebugLog.d(TAG, "invalid payload length, discard data");
                resetBuffer();
                return;
            }

            int sumLen = mPayloadSumLength + 14;
            //有如下几种情况
            //1.正好为完整包的数据
            if (dataLen == sumLen) {
                //包完整性校验
                if (isCheckCrcSuc(data, dataLen)) {
                    parserAudioData(data, mPayloadSumLength, true);
                } else {
                    //crc校验不通过,直接丢弃掉
                    DebugLog.d(TAG, "check crc fail");
                    // The failed frame is dropped, and clearing the flag makes later unmarked
                    // fragments be dropped too.
                    isPackageParsing = false;
                }
            } else {
                //part包
                if (dataLen > sumLen) {
                    //2.满足一包，还有其他的数据，需要递归解析
                    byte[] complete = new byte[sumLen];
                    System.arraycopy(data, 0, complete, 0, complete.length);
                    if (isCheckCrcSuc(complete, sumLen)) {
                        parserAudioData(complete, mPayloadSumLength, true);
                    } else {
                        //crc校验不通过,直接丢弃掉
                        DebugLog.d(TAG, "check crc fail");
                        isPackageParsing = false;
                    }
                    DebugLog.d(TAG, "start handle second package");
                    //获取其余的数据，递归处理
                    int otherLenght = dataLen - sumLen;
                    DebugLog.d(TAG, "otherLenght: " + otherLenght);
                    byte[] other = new byte[otherLenght];
                    System.arraycopy(data, sumLen, other, 0, other.length);
                    handleData(other);
                } else {
                    //3.不满足一包，继续收数据
                    DebugLog.d(TAG, "current is part package");
                    DebugLog.d(TAG, "current is header of part package");
                    // The header has arrived but the frame is longer than what has accumulated;
                    // e.g. payload 100 needs 114 bytes, so 60 bytes wait here.
                    System.arraycopy(data, 0, mHandlingBuffer, 0, data.length);
                    mHandleLength = data.length;
                }
            }
        }

    }

    @Override
    public void run() {
        try {
            DebugLog.d(TAG, "looper start");
            while (!isInterrupt) {
                byte[] data = mBlockingQueue.take();

                // A fragment longer than the whole buffer can never fit and is skipped.
                if (data.length > mHandlingBuffer.length) {
                    DebugLog.d(TAG, "data too long, discard data");
                    continue;
                }
                // If the fragment would overflow, the partial frame is discarded and accumulation
                // restarts with this fragment.
                if (mHandleLength + data.length > mHandlingBuffer.length) {
                    DebugLog.d(TAG, "buffer overflow, discard buffered data");
                    resetBuffer();
                }

                //进来就存储到缓存中
                System.arraycopy(data, 0, mHandlingBuffer, mHandleLength, data.length);
                mHandleLength += data.length;

                // Copied out before resetTmpBuffer(), so handleData() works on a stable array
                // while it decides what to write back.
                byte[] handleDataTmp = new byte[mHandleLength];
                System.arraycopy(mHandlingBuffer, 0, handleDataTmp, 0, mHandleLength);

                resetTmpBuffer();

                handleData(handleDataTmp);

            }
            DebugLog.d(TAG, "looper end");
        } catch (Exception e) {
            DebugLog.e(TAG, "looper error", e);
        }
    }

    public void stop() {
        isInterrupt = true;
    }

    /**
     * Only the record handler is flushed; file transfer handling is left as it is.
     */
    public void stopAudioData() {
        DebugLog.e(TAG, "stopAudioData");
        mRecordDataHander.stopAudioData();
    }
}
