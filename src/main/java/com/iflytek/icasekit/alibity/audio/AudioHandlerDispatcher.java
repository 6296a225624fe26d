/*
 * Runs audio segment handling on one background HandlerThread. dispatchAudioHandler wraps a
 * segment in a Message, and handleMessage picks the IAudioHandler registered for the segment's
 * type. Segments are handled one at a time, in the order they were sent.
 */
package com.iflytek.icasekit.alibity.audio;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;

import com.iflytek.icasekit.alibity.model.AudioSegment;

import java.util.HashMap;
import java.util.Map;

class AudioHandlerDispatcher implements Handler.Callback {
    private static final String TAG = AudioHandlerDispatcher.class.getSimpleName();

    private Map<AudioSegment.Type, IAudioHandler> audioHandlerMap;

    private HandlerThread mWorkerThread;
    private Handler mWorkerHandle;

    /**
     * Starts a HandlerThread named after the class; the Handler bound to its looper calls back
     * into handleMessage on that thread.
     */
    AudioHandlerDispatcher() {
        if (mWorkerThread == null) {
            mWorkerThread = new HandlerThread(TAG);
            mWorkerThread.start();
        }
        mWorkerHandle = new Handler(mWorkerThread.getLooper(), this);
        audioHandlerMap = new HashMap<>();
    }

    void clearMessage() {
        // A null token removes every pending message.
        mWorkerHandle.removeCallbacksAndMessages(null);
    }

    void dispatchAudioHandler(AudioSegment segment) {
        Message workerMessage = Message.obtain();
        workerMessage.obj = segment;
        mWorkerHandle.sendMessage(workerMessage);
    }

    @Override
    public boolean handleMessage(@NonNull Message message) {
        AudioSegment segment = (AudioSegment) message.obj;
        IAudioHandler audioHandler = audioHandlerMap.get(segment.getmType());
        if (audioHandler != null) {
            audioHandler.handleAudio(segment);
        }
        // Returning true marks the message as handled; a segment whose type has no registered
        // handler is dropped silently.
        return true;
    }

    void registerAudioHandler(AudioSegment.Type type, IAudioHandler audioHandler) {
        audioHandlerMap.put(type, audioHandler);
    }

    void unregisterAudioHandler(AudioSegment.Type type) {
        audioHandlerMap.remove(type);
    }
}
