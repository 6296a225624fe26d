/*
 * Passes each file-transfer audio segment to an optional listener. handleAudio reads the file
 * body's operation number, chunk counts, last-chunk flag and audio bytes, and hands them to
 * onFileNotify. setAudioHandlerListener installs the listener that every later segment goes to.
 */
package com.iflytek.icasekit.alibity.audio.file;

import com.iflytek.icasekit.alibity.audio.IAudioHandler;
import com.iflytek.icasekit.alibity.model.AudioSegment;

public class FileAudioHandler implements IAudioHandler<AudioSegment.BodyFile> {

    private IFileAudioHandlerListener mListener;

    @Override
    public void handleAudio(AudioSegment<AudioSegment.BodyFile> audioSegment) {
        try {
            byte[] audio = audioSegment.getBody().audio;
            int audioLen = audioSegment.getBody().audioLen;
            // With no listener set, the segment is dropped. Any exception, such as one from a null
            // body, is printed and swallowed, so the caller never sees it.
            if (mListener != null) {
                //监听回调
                mListener.onFileNotify(audioSegment.getBody().optNum,
                        audioSegment.getBody().totalChunkNum,
                        audioSegment.getBody().curChunkNum,
                        audioSegment.getBody().isLastChunk,
                        audio,
                        audioLen);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAudioHandlerListener(IFileAudioHandlerListener listener) {
        this.mListener = listener;
    }
}
