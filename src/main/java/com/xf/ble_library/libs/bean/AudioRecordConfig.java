/*
 * Holds recording settings for Android audio capture, defaulting to the microphone, 44100 Hz,
 * 16-bit PCM and mono. bitsPerSample turns the encoding constant into a bit depth for callers.
 */
package com.xf.ble_library.libs.bean;

import android.media.AudioFormat;
import android.media.MediaRecorder;

public class AudioRecordConfig {
    /**
     * 音频采集模式
     */
    private int audioSource = MediaRecorder.AudioSource.MIC;
    /**
     * 采样率
     */
    private int sampleRateInHz = 44100;

    /**
     * 编码比特率配置
     *
     * @see AudioFormat#ENCODING_PCM_16BIT
     * @see AudioFormat#ENCODING_PCM_8BIT
     */
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * 声道数配置
     *
     * @see AudioFormat#CHANNEL_IN_MONO
     * @see AudioFormat#CHANNEL_IN_STEREO
     */
    private int channelConfig = AudioFormat.CHANNEL_IN_MONO;

    /**
     * The argument order differs from the field declaration order: the sample rate comes last,
     * after source, format and channel.
     */
    public AudioRecordConfig(int audioSource, int audioFormat, int channelConfig, int sampleRateInHz) {
        this.audioSource = audioSource;
        this.audioFormat = audioFormat;
        this.channelConfig = channelConfig;
        this.sampleRateInHz = sampleRateInHz;
    }

    /**
     * Keeps every field's default value.
     */
    public AudioRecordConfig() {

    }

    /**
     * Maps ENCODING_PCM_16BIT to 16 and ENCODING_PCM_8BIT to 8. Any other encoding also yields 16,
     * so the result is only ever 8 or 16.
     */
    public byte bitsPerSample() {
        switch (audioFormat) {
            case AudioFormat.ENCODING_PCM_16BIT:
                return 16;
            case AudioFormat.ENCODING_PCM_8BIT:
                return 8;
            default:
                return 16;
        }
    }

    public int getAudioFormat() {
        return audioFormat;
    }

    public int getAudioSource() {
        return audioSource;
    }

    public int getChannelConfig() {
        return channelConfig;
    }

    public int getSampleRateInHz() {
        return sampleRateInHz;
    }

    public void setAudioFormat(int audioFormat) {
        this.audioFormat = audioFormat;
    }

    public void setAudioSource(int audioSource) {
        this.audioSource = audioSource;
    }

    public void setChannelConfig(int channelConfig) {
        this.channelConfig = channelConfig;
    }

    public void setSampleRateInHz(int sampleRateInHz) {
        this.sampleRateInHz = sampleRateInHz;
    }

}
