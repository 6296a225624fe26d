/*
 * Passes each recording audio segment to an optional listener. handleAudio reads the body's audio
 * bytes, length and chunk field and calls onRecordNotify. While setAudioHandlerListener has set no
 * listener, segments are dropped.
 */
package com.iflytek.icasekit.alibity.audio.record;

import com.iflytek.icasekit.alibity.audio.IAudioHandler;
import com.iflytek.icasekit.alibity.model.AudioSegment;

public class RecordAudioHandler implements IAudioHandler<AudioSegment.BodyRecord> {

    private IRecordAudioHandlerListener mListener;

    @Override
    public void handleAudio(AudioSegment<AudioSegment.BodyRecord> audioSegment) {
        // Any exception, such as one from a null body, is printed and swallowed.
        try {
            byte[] audio = audioSegment.getBody().audio;
            int audioLen = audioSegment.getBody().audioLen;
            if (mListener != null) {
                //监听回调
                mListener.onRecordNotify(audio, audioLen, audioSegment.getBody().chunk, audioLen);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAudioHandlerListener(IRecordAudioHandlerListener listener) {
        this.mListener = listener;
    }
}
