/*
 * Reassembles a stream of Bluetooth notification chunks into framed audio packages and hands each
 * decoded package to a record or file handler. run() is the consumer loop: it blocks on the shared
 * queue, prepends any bytes left in mHandlingBuffer by the previous round, and passes the joined
 * array to handleData. handleData finds the 14-byte header, splits off whole frames (recursing on
 * leftovers), checks the trailing checksum and calls parserAudioData, which reads the
 * command-specific fields into member fields and builds an AudioPackageBean. The parsing state
 * lives in unsynchronized fields, so handleData relies on running on the single run() thread.
 */
package com.sdk.run;

import com.sdk.bean.AudioPackageBean;
import com.sdk.common.util.BleLog;
import com.sdk.common.util.ByteUtils;
import com.sdk.interfaceview.DataStreamCall;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

public class AudioDataParser implements Runnable {
    private static final String TAG = "AudioDataParser";
    /**
     * Shared with DataHandler, which adds raw chunks; run() is the only taker here.
     */
    private LinkedBlockingQueue<byte[]> mBlockingQueue;

    private byte[] mBuffer;
    /**
     * Holds bytes carried over between queue items, either a partial frame or a short non-header
     * fragment, to be prefixed to the next chunk; mHandleLength counts its valid bytes, and its
     * 2560-byte capacity also bounds the largest frame.
     */
    private byte[] mHandlingBuffer;
    private int mHandleLength;

    /**
     * Payload length read from header bytes 10 to 13; it covers the command code, fields, audio
     * and the trailing checksum byte.
     */
    private int mPayloadSumLength;
    private int mAudioLength;

    private volatile boolean isInterrupt = false;
    private int mCurrentBufferLength;
    /**
     * True once a header has been seen and its frame is not finished; a chunk of 14 or more bytes
     * without the header is dropped unless this is set.
     */
    private boolean isPackageParsing;

    private int mOptNum;
    private int totalChunkNum;
    private int curChunkNum;
    private int isLastChunk;

    private int micSwitch;

    private AudioPackageBean.Type type;

    private int chunkIndex;

    private AudioDataHandler mRecordDataHander;
    private FileDataHandler mFileDataHander;

    public AudioDataParser(LinkedBlockingQueue<byte[]> blockingQueue, DataStreamCall streamCall) {
        mBlockingQueue = blockingQueue;
        mRecordDataHander = new AudioDataHandler(streamCall);
        mFileDataHander = new FileDataHandler(streamCall);
        mBuffer = new byte[2560];
        mHandlingBuffer = new byte[2560];
    }

    /**
     * The last byte of the frame is the checksum, because callers pass the whole frame length;
     * ByteUtils.findCRC runs over every byte before it, header included, and the two must be
     * equal.
     */
    private boolean isCheckCrcSuc(byte[] bytes, int payloadSumLenght) {

        // 包尾为校验字节
        int checkSum = byteToInt(bytes[payloadSumLenght - 1]);
        BleLog.d(TAG, "checkSum==" + checkSum);
        int crcResult = ByteUtils.findCRC(bytes, payloadSumLenght - 1);
        BleLog.d(TAG, "crcResult==" + crcResult);
        return crcResult == checkSum;
    }

    // 将byte按无符号数转换为int（0~255）
    public int byteToInt(byte b) {
        return b & 0xFF;
    }

    /**
     * Lower-case hex with two digits per byte, so 0x05 becomes "05"; used to match the four header
     * bytes.
     */
    public String bytesToHex(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() < 2) {
                sb.append(0);
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Sets the stop flag, empties the queue and destroys both handlers; the run() loop only sees
     * the flag after its current take() returns.
     */
    public void destroy() {
        stop();
        BleLog.e(TAG, "destroy");
        mBlockingQueue.clear();
        mRecordDataHander.destroy();
        mFileDataHander.destroy();
    }

    /**
     * RECORD_DATA beans go to the record handler, every other type to the file handler.
     */
    public void handleAudioData(AudioPackageBean bean) {
        if (AudioPackageBean.Type.RECORD_DATA.equals(bean.getType())) {
            mRecordDataHander.handleAudioData(bean);
        } else {
            mFileDataHander.handleAudioData(bean);
        }
    }


    /**
     * Expects data that starts at a frame boundary. A frame is the 14-byte header plus the
     * payload, so payload 100 makes a 114-byte frame: 114 bytes are parsed directly, more than 114
     * parse the first 114 and recurse on the rest, fewer are stashed for run() to join with the
     * next chunk.
     */
    public void handleData(byte[] bytes) {


        int length = bytes.length;
        boolean isHeaderTag = false;
        // Under 14 bytes the header cannot be checked, so the bytes fall through to the body
        // branch and are stashed.
        if (length >= 14) {
            byte[] des = new byte[4];
            System.arraycopy(bytes, 0, des, 0, des.length);
            isHeaderTag = "0055ffaa".equalsIgnoreCase(bytesToHex(des));

            // 既不是包头，也不在拆包拼接中，丢弃数据
            if (!isHeaderTag && !isPackageParsing) {
                BleLog.d(TAG, "not find header info, discust data");
                return;
            }
        } else {
            BleLog.d(TAG, "get data length below 14, wait next package ");
        }

        // 不是包头，说明是拆包后的包体部分
        if (!isHeaderTag) {
            BleLog.d(TAG, "current is body of part package");
            // Stored at the start of mHandlingBuffer; run() cleared it just before this call, so
            // mHandleLength becomes this length and the next queue item is appended after it.
            System.arraycopy(bytes, 0, mHandlingBuffer, 0, length);
            mHandleLength += length;
        } else {
            isPackageParsing = true;
            byte[] lengthBytes = new byte[4];
            // 包头共14字节，第10~13字节为载体长度
            System.arraycopy(bytes, 10, lengthBytes, 0, lengthBytes.length);
            mPayloadSumLength = ByteUtils.bytesToInt(lengthBytes, 0);
            BleLog.d(TAG, "mPayloadSumLength==" + mPayloadSumLength);
            // Rejects payloads under 2 bytes or over 2546, the most that fits with the header in
            // the 2560-byte buffer, and drops all buffered state.
            if (mPayloadSumLength < 2 || mPayloadSumLength > mHandlingBuffer.length - 14) {
                BleLog.d(TAG, "invalid payload length, discard data");
                resetBuffer();
                return;
            }

            // 包头 + 载体
            int handleSumLength = 14 + mPayloadSumLength;
            // 正好是一个完整的包
            if (length == (handleSumLength)) {
                // 校验包的合法性
                if (isCheckCrcSuc(bytes, length)) {
                    parserAudioData(bytes, mPayloadSumLength, true);
                } else {
                    BleLog.d(TAG, "check crc fail");
                    // The bad frame is dropped and only the parsing flag is cleared.
                    isPackageParsing = false;
                }
            } else if (length > (handleSumLength)) {
                // 多个包粘在一起：先处理完整的包，剩余部分继续解析
                byte[] complete = new byte[handleSumLength];
                System.arraycopy(bytes, 0, complete, 0, complete.length);
                if (isCheckCrcSuc(complete, handleSumLength)) {
                    parserAudioData(complete, mPayloadSumLength, true);
                } else {
                    BleLog.d(TAG, "check crc fail");
                    isPackageParsing = false;
                }
                BleLog.d(TAG, "start handle second package");
                int otherLenght = length - handleSumLength;
                BleLog.d(TAG, "otherLenght: " + otherLenght);
                byte[] other = new byte[otherLenght];
                System.arraycopy(bytes, handleSumLength, other, 0, other.length);
                // The tail is parsed as if it began a new chunk; a tail under 14 bytes gets
                // stashed.
                handleData(other);
            } else {
                // 数据不完整，缓存包头部分等待后续数据
                BleLog.d(TAG, "current is part package");
                BleLog.d(TAG, "current is header of part package");
                // Keeps the whole partial frame, header included, so the next run() round appends
                // the rest after it and handleData sees the full frame from its start.
                System.arraycopy(bytes, 0, mHandlingBuffer, 0, bytes.length);
                mHandleLength = bytes.length;
            }

        }
    }


    /**
     * The command code is frame bytes 14 and 15, and its second byte picks the layout. Key 1 is
     * record data: chunk index at 16-19, mic switch at 20, audio from 21, so audio length is
     * payload - 8 (2 code + 4 index + 1 mic + 1 checksum); payload 108 gives 100 audio bytes at
     * 21-120 with the checksum at 121. Other keys are file data with 17 bytes of overhead.
     */
    private void parserAudioData(byte[] bytes, int payloadLenght, boolean isCompleteData) {
        byte[] cmdCode = new byte[2];
        System.arraycopy(bytes, 14, cmdCode, 0, cmdCode.length);
        byte[] fieldBytes = new byte[4];
        int key = byteToInt(cmdCode[1]);
        // Each minimum equals that layout's overhead, so the audio length is never negative.
        int minPayloadLength = key != 1 ? 17 : 8;
        if (payloadLenght < minPayloadLength || bytes.length < 14 + payloadLenght) {
            BleLog.d(TAG, "payload length too short, discard data");
            resetBuffer();
            return;
        }


        byte[] audioData = new byte[0];
        if (key != 1) {
            type = AudioPackageBean.Type.FILE_DATA;
            // OPTION_NUM
            System.arraycopy(bytes, 16, fieldBytes, 0, 4);
            mOptNum = ByteUtils.bytesToInt(fieldBytes, 0);
            BleLog.d(TAG, "get mOptNum " + mOptNum);

            System.arraycopy(bytes, 16 + 4, fieldBytes, 0, 4);
            totalChunkNum = ByteUtils.bytesToInt(fieldBytes, 0);
            BleLog.d(TAG, "get totalChunkNum " + totalChunkNum);

            System.arraycopy(bytes, 16 + 8, fieldBytes, 0, 4);
            curChunkNum = ByteUtils.bytesToInt(fieldBytes, 0);
            BleLog.d(TAG, "get curChunkNum " + curChunkNum);

            // A fresh zeroed array, so the one copied byte is not mixed with bytes left from the
            // previous field.
            fieldBytes = new byte[4];
            System.arraycopy(bytes, 16 + 12, fieldBytes, 0, 1);
            isLastChunk = ByteUtils.bytesToInt(fieldBytes, 0);
            BleLog.d(TAG, "get isLastChunk " + isLastChunk);

            fieldBytes = new byte[4];
            System.arraycopy(bytes, 16 + 13, fieldBytes, 0, 1);
            micSwitch = ByteUtils.bytesToInt(fieldBytes, 0);

            // 2 code + 12 counter bytes + 2 flags + 1 checksum = 17; payload 117 gives 100 audio
            // bytes at 30-129.
            mAudioLength = payloadLenght - 16 - 1;
            BleLog.d(TAG, "get dataLength " + mAudioLength);

            if (isCompleteData) {
                audioData = new byte[mAudioLength];
                System.arraycopy(bytes, 30, audioData, 0, audioData.length);
                BleLog.d(TAG, "bytes is " + Arrays.toString(audioData));
            }
        } else {
            type = AudioPackageBean.Type.RECORD_DATA;
            // 去掉命令码、chunkIndex、micSwitch 和校验位
            mAudioLength = payloadLenght - 7 - 1;
            System.arraycopy(bytes, 16, fieldBytes, 0, 4);
            chunkIndex = ByteUtils.bytesToInt(fieldBytes, 0);

            fieldBytes = new byte[4];
            System.arraycopy(bytes, 20, fieldBytes, 0, 1);
            micSwitch = ByteUtils.bytesToInt(fieldBytes, 0);


            if (isCompleteData) {
                audioData = new byte[mAudioLength];
                System.arraycopy(bytes, 21, audioData, 0, audioData.length);
            }
        }

        // Builds the bean, then resets all buffering so the next frame starts from empty state.
        if (isCompleteData) {

            AudioPackageBean bean = new AudioPackageBean();
            bean.setCheckCrcSuc(true);
            bean.setCurChunkNum(curChunkNum);
            bean.setTotalChunkNum(totalChunkNum);
            bean.setDataLength(mAudioLength);
            // 是否最后一包
            bean.setIsLastChunk(isLastChunk);
            bean.setAudioData(audioData);
            bean.setType(type);
            bean.setChunkSize(mAudioLength);
            // 只针对文件传输有效
            bean.setOptNum(mOptNum);
            bean.setChunk(chunkIndex);
            bean.setMicSwitch(micSwitch);

            handleAudioData(bean);
            resetBuffer();
        } else {
            System.arraycopy(bytes, 0, mBuffer, mCurrentBufferLength, bytes.length);
            mCurrentBufferLength += bytes.length;
            BleLog.d(TAG, "handle over, buffer data: " + mCurrentBufferLength);
        }
    }

    /**
     * Full reset after a finished or rejected frame: drops stashed bytes, zeroes the length and
     * chunk counters and clears the parsing flag, replacing the arrays with new ones rather than
     * zeroing them.
     */
    private void resetBuffer() {
        resetTmpBuffer();
        resetTmpVar();
        mBuffer = new byte[2560];
        isPackageParsing = false;
    }

    private void resetTmpBuffer() {
        mHandlingBuffer = new byte[2560];
        mHandleLength = 0;

    }

    /**
     * mOptNum, chunkIndex and micSwitch are not cleared here, so a bean keeps the last values seen
     * for fields its own layout does not carry.
     */
    private void resetTmpVar() {
        mPayloadSumLength = 0;
        mAudioLength = 0;
        mCurrentBufferLength = 0;
        isPackageParsing = false;
        totalChunkNum = 0;
        curChunkNum = 0;
        isLastChunk = 0;
    }

    /**
     * Loops until stop() sets the flag; take() blocks, and an interrupt from the executor's
     * shutdownNow ends the loop through the catch.
     */
    @Override
    public void run() {
        try {
            BleLog.d(TAG, "looper start");
            while (!isInterrupt) {
                // FIFO
                byte[] bytes = mBlockingQueue.take();
                // If stashed bytes plus the new chunk would pass 2560, the stash is dropped, and a
                // chunk larger than the buffer by itself is skipped; 2500 stashed plus 100 new
                // resets and then handles the 100 alone.
                if (mHandleLength + bytes.length > mHandlingBuffer.length) {
                    BleLog.d(TAG, "data exceeds buffer, discard data");
                    resetBuffer();
                    if (bytes.length > mHandlingBuffer.length) {
                        continue;
                    }
                }
                // 拼接
                System.arraycopy(bytes, 0, mHandlingBuffer, mHandleLength, bytes.length);
                mHandleLength += bytes.length;
                // Exact-size copy, because handleData takes the array length as the data length.
                byte[] handle = new byte[mHandleLength];
                System.arraycopy(mHandlingBuffer, 0, handle, 0, mHandleLength);
                // Cleared before handleData so that handleData can stash a new partial frame in
                // it.
                resetTmpBuffer();
                handleData(handle);
            }
            BleLog.d(TAG, "looper end");
        } catch (Exception e) {
            BleLog.e(TAG, "looper error", e);
        }
    }

    public void stop() {
        isInterrupt = true;
    }

    /**
     * Only the record handler is told to stop.
     */
    public void stopAudioData() {
        BleLog.e(TAG, "stopAudioData");
        mRecordDataHander.stopAudioData();
    }
}
