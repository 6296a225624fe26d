/*
 * Builds the header from the recording's channel setting, bit depth and sample rate, writing every
 * field little-endian into a 44-byte buffer.
 */
package com.xf.ble_library.libs.bean;

import android.media.AudioFormat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The 44-byte RIFF/WAVE header of a PCM file of the given total length (header included).
 */
public class WavHeader {

    private final AudioRecordConfig config;
    private final long totalLength;

    public WavHeader(AudioRecordConfig config, long totalLength) {
        this.config = config;
        this.totalLength = totalLength;
    }

    public byte[] toBytes() {
        // Any channel setting other than stereo is written as mono.
        int channels = config.getChannelConfig() == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
        int bits = config.bitsPerSample();
        int rate = config.getSampleRateInHz();
        ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size excludes its 8-byte tag and size field, and the data size excludes all 44
        // header bytes: e.g. a 1044-byte file gives 1036 and 1000.
        b.put("RIFF".getBytes()).putInt((int) (totalLength - 8)).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels);
        b.putInt(rate).putInt(rate * channels * bits / 8).putShort((short) (channels * bits / 8)).putShort((short) bits);
        b.put("data".getBytes()).putInt((int) (totalLength - 44));
        return b.array();
    }
}
