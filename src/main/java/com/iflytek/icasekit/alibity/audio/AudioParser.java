/*
 * Splits the BLE audio byte stream into frames on a dedicated thread and turns each checked frame
 * into an AudioSegment. parseAudio only appends incoming bytes to a shared DataBuffer. run() reads
 * that buffer, looks for the start flag, reads a 10-byte header and the payload, and compares a
 * CRC with the trailing byte. Frames that pass go through parseSegmentV2 to the listener. start()
 * must run before parseAudio, because it creates the buffer; the constructor calls it.
 */
package com.iflytek.icasekit.alibity.audio;

import com.iflytek.icasekit.ICaseKitLog;
import com.iflytek.icasekit.alibity.model.AudioSegment;
import com.iflytek.icasekit.utils.ByteUtil;
import com.iflytek.icasekit.utils.DataBuffer;

class AudioParser implements Runnable {
    private static final String TAG = AudioParser.class.getSimpleName();

    private IAudioParserListener mListener;

    /**
     * Replaced with a new buffer each time start() spawns a new worker thread, so bytes still in
     * an old buffer are not read by the new thread.
     */
    private DataBuffer.ReadDataBuffer mReadBuffer;

    /**
     * Volatile because stop() runs on a caller's thread while the worker reads the flag in its
     * loops.
     */
    private volatile boolean mRunning = false;

    private Thread mWokerThread;

    void setAudioDataParserListener(IAudioParserListener listener) {
        mListener = listener;
    }

    AudioParser() {
        start();
    }

    /**
     * Layout with a 14-byte offset: type byte at 15, then for FILE optNum at 16, total chunks at
     * 20, current chunk at 24, last flag at 28 and audio from 29 for length minus 30; for RECORD
     * chunk at 16 and audio from 20 for length minus 21. With length 130, a FILE body carries 100
     * audio bytes.
     */
    private void parseSegmentV1(byte[] origBytes, int origBytesLen) {
        byte[] headerBytes = new byte[2];
        System.arraycopy(origBytes, 14, headerBytes, 0, headerBytes.length);
        AudioSegment as = new AudioSegment();
        if (ByteUtil.ubyteToInt(headerBytes[1]) != 1) {
            as.setmType(AudioSegment.Type.FILE);
            AudioSegment.BodyFile bf = new AudioSegment.BodyFile();
            bf.audioLen = origBytesLen - 14 - 1 - 15;
            byte[] optNumBytes = new byte[4];
            System.arraycopy(origBytes, 16, optNumBytes, 0, optNumBytes.length);
            bf.optNum = ByteUtil.bytesToInt(optNumBytes, 0);
            byte[] totalChunkNumBytes = new byte[4];
            System.arraycopy(origBytes, 20, totalChunkNumBytes, 0, totalChunkNumBytes.length);
            bf.totalChunkNum = ByteUtil.bytesToInt(totalChunkNumBytes, 0);
            byte[] curChunkNumBytes = new byte[4];
            System.arraycopy(origBytes, 24, curChunkNumBytes, 0, curChunkNumBytes.length);
            bf.curChunkNum = ByteUtil.bytesToInt(curChunkNumBytes, 0);
            byte[] isLastBytes = new byte[4];
            System.arraycopy(origBytes, 28, isLastBytes, 0, 1);
            bf.isLastChunk = (ByteUtil.bytesToInt(isLastBytes, 0) == 1);
            byte[] audioBytes = new byte[bf.audioLen];
            System.arraycopy(origBytes, 29, audioBytes, 0, audioBytes.length);
            bf.audio = audioBytes;
            as.setBody(bf);
        } else {
            as.setmType(AudioSegment.Type.RECORD);
            AudioSegment.BodyRecord br = new AudioSegment.BodyRecord();
            br.audioLen = origBytesLen - 14 - 1 - 6;
            byte[] chunkBytes = new byte[4];
            System.arraycopy(origBytes, 16, chunkBytes, 0, chunkBytes.length);
            br.chunk = ByteUtil.bytesToInt(chunkBytes, 0);
            byte[] audioBytes = new byte[br.audioLen];
            System.arraycopy(origBytes, 20, audioBytes, 0, audioBytes.length);
            br.audio = audioBytes;
            as.setBody(br);
        }

        if (as != null) {
            mListener.onResult(as);
        }
    }

    /**
     * Payload layout: byte 1 selects the type. FILE has optNum at 2, total chunks at 6, current
     * chunk at 10, last-chunk flag at 14, mic switch at 15 and audio from 16. With origBytesLen
     * 116, audioLen is 100.
     */
    private void parseSegmentV2(byte[] origBytes, int origBytesLen) {
        byte[] headerBytes = new byte[2];
        System.arraycopy(origBytes, 0, headerBytes, 0, headerBytes.length);
        AudioSegment as = new AudioSegment();
        if (ByteUtil.ubyteToInt(headerBytes[1]) != 1) {
            as.setmType(AudioSegment.Type.FILE);
            AudioSegment.BodyFile bf = new AudioSegment.BodyFile();
            bf.audioLen = origBytesLen - 16;
            byte[] optNumBytes = new byte[4];
            System.arraycopy(origBytes, 2, optNumBytes, 0, optNumBytes.length);
            bf.optNum = ByteUtil.bytesToInt(optNumBytes, 0);
            byte[] totalChunkNumBytes = new byte[4];
            System.arraycopy(origBytes, 6, totalChunkNumBytes, 0, totalChunkNumBytes.length);
            bf.totalChunkNum = ByteUtil.bytesToInt(totalChunkNumBytes, 0);
            byte[] curChunkNumBytes = new byte[4];
            System.arraycopy(origBytes, 10, curChunkNumBytes, 0, curChunkNumBytes.length);
            bf.curChunkNum = ByteUtil.bytesToInt(curChunkNumBytes, 0);
            byte[] isLastBytes = new byte[4];
            // Only one byte is copied into a zeroed 4-byte array, so the int comes from that
            // single byte.
            System.arraycopy(origBytes, 14, isLastBytes, 0, 1);
            bf.isLastChunk = (ByteUtil.bytesToInt(isLastBytes, 0) == 1);
            byte[] micSwitchBytes = new byte[4];
            System.arraycopy(origBytes, 15, micSwitchBytes, 0, 1);
            bf.micSwitch = ByteUtil.bytesToInt(micSwitchBytes, 0);
            byte[] audioBytes = new byte[bf.audioLen];
            System.arraycopy(origBytes, 16, audioBytes, 0, audioBytes.length);
            bf.audio = audioBytes;
            as.setBody(bf);
            ICaseKitLog.d("syncFile--->micSwitch: " + bf.micSwitch);
        } else {
            as.setmType(AudioSegment.Type.RECORD);
            AudioSegment.BodyRecord br = new AudioSegment.BodyRecord();
            // RECORD has chunk at 2, mic switch at 6 and audio from 7. With origBytesLen 107,
            // audioLen is 100.
            br.audioLen = origBytesLen - 7;
            byte[] chunkBytes = new byte[4];
            System.arraycopy(origBytes, 2, chunkBytes, 0, chunkBytes.length);
            br.chunk = ByteUtil.bytesToInt(chunkBytes, 0);
            byte[] micSwitchBytes = new byte[4];
            System.arraycopy(origBytes, 6, micSwitchBytes, 0, 1);
            br.micSwitch = ByteUtil.bytesToInt(micSwitchBytes, 0);
            byte[] audioBytes = new byte[br.audioLen];
            System.arraycopy(origBytes, 7, audioBytes, 0, audioBytes.length);
            br.audio = audioBytes;
            as.setBody(br);
            ICaseKitLog.d("recording--->micSwitch: " + br.micSwitch + ", 0x" + ByteUtil.byteToString(micSwitchBytes));
        }

        if (as != null) {
            mListener.onResult(as);
        }
    }

    /**
     * Called on the BLE notify path and does no parsing itself. The length is recorded before the
     * bytes are written to the buffer the worker reads from.
     */
    void parseAudio(byte[] origBytes) {
        if (mReadBuffer != null) {
            ICaseKitLog.d("AudioParser parseAudio");
            mReadBuffer.add(origBytes.length);
            mReadBuffer.write(origBytes);
        }
    }

    @Override
    public void run() {
        while (mRunning) {
            try {
                byte[] flagBytes = new byte[4];
                mReadBuffer.read(flagBytes, 0, flagBytes.length);
                int flag = ByteUtil.bytesToInt(flagBytes, 0);
                // Resyncs byte by byte: the window shifts left one place and takes the next byte
                // until all four bytes equal the start flag. Stray bytes before a frame are
                // skipped this way.
                while (mRunning && flag != 0xAAFF5500) {
                    System.arraycopy(flagBytes, 1, flagBytes, 0, flagBytes.length - 1);
                    flagBytes[flagBytes.length - 1] = (byte) mReadBuffer.read();
                    flag = ByteUtil.bytesToInt(flagBytes, 0);
                }
                ICaseKitLog.d("AudioParser flagStr: " + ByteUtil.byteToString(ByteUtil.fromInt(
                        flag)) + ",flag: " + flag + " 0xAAFF5500: " + 0xAAFF5500);
                if (flag == 0xAAFF5500) {
                    // segment start flag found
                    ICaseKitLog.d("AudioParser parse enter");
                    // Header layout: session id in bytes 0 to 3, version in byte 4, opcode in byte
                    // 5, length in bytes 6 to 9.
                    byte[] headerBytes = new byte[10];
                    mReadBuffer.read(headerBytes, 0, headerBytes.length);
                    int sessionId = ByteUtil.bytesToInt(headerBytes, 0);
                    int version = ByteUtil.ubyteToInt(headerBytes[4]);
                    int ope = ByteUtil.ubyteToInt(headerBytes[5]);
                    int len = ByteUtil.bytesToInt(headerBytes, 6);
                    ICaseKitLog.d(String.format("AudioParser parse header flag: %d, handle: %d, version: %d, opCode: %d, length: %d"
                            , flag, sessionId, version, ope, len));
                    // The length counts the payload plus the checksum byte: for len 117, 116
                    // payload bytes are read and then one checksum byte. A length below 1 is
                    // logged, and the loop goes back to searching for the flag.
                    if (len >= 1) {
                        byte[] origBytes = new byte[len - 1];
                        int rl = mReadBuffer.read(origBytes, 0, origBytes.length);
                        // The CRC covers flag, header and payload, and is compared with the single
                        // byte read after the payload.
                        byte[] dataForCheck = new byte[rl + flagBytes.length + headerBytes.length];
                        System.arraycopy(flagBytes, 0, dataForCheck, 0, flagBytes.length);
                        System.arraycopy(headerBytes, 0, dataForCheck, flagBytes.length,
                                headerBytes.length);
                        System.arraycopy(origBytes, 0, dataForCheck, 4 + headerBytes.length,
                                origBytes.length);
                        int dataCRC = ByteUtil.CRC(dataForCheck, dataForCheck.length);
                        int checkSum = mReadBuffer.read();
                        if (dataCRC == checkSum) {
                            // The count actually read, rl, is passed as the payload length. On a
                            // CRC mismatch the frame is logged and dropped.
                            parseSegmentV2(origBytes, rl);
                            ICaseKitLog.d("AudioParser parse exit");
                        } else {
                            ICaseKitLog.e("AudioParser crc check failed! dataCRC: " + dataCRC +
                                    ", checkSum: " + checkSum);
                        }
                    } else {
                        ICaseKitLog.e("AudioParser read length invalid! length: " + len);
                    }
                }
            } catch (Exception e) {
                // Any exception is logged and the loop goes on with a new flag search while
                // mRunning is set.
                e.printStackTrace();
                ICaseKitLog.e("AudioParser exception: " + e.getMessage());
            }
        }
    }

    void start() {
        if (mWokerThread != null) {
            ICaseKitLog.e("start() thread state: " + mWokerThread.getState());
        }
        // A new buffer and thread are created when there is no thread or its state is anything
        // other than RUNNABLE; otherwise only the running flag is set again.
        if (mWokerThread == null || mWokerThread.getState() != Thread.State.RUNNABLE) {
            mRunning = true;
            mReadBuffer = new DataBuffer.ReadDataBuffer();
            mWokerThread = new Thread(this);
            mWokerThread.start();
        } else {
            mRunning = true;
        }
    }

    void stop() {
        // The worker stops at its next check of the flag, either in the outer loop or in the flag
        // search.
        mRunning = false;
    }
}
