/*
 * Receives audio notifications from the case over BLE and hands decoded results to one
 * caller-supplied IAudioNotify. Raw notification bytes go to an AudioParser, which frames them on
 * its own thread; each parsed AudioSegment is then queued to an AudioHandlerDispatcher, which runs
 * the FILE or RECORD handler on a HandlerThread. The handlers report back through the two handler
 * listeners here, which forward to mAudioNotifyListener when it is set. enableNotify and
 * disableNotify share the mNotifyEnable flag with the connection listener, which clears it when
 * the link drops.
 */
package com.iflytek.icasekit.alibity.audio;

import android.os.Bundle;

import com.iflytek.icasekit.ICaseKitConstants;
import com.iflytek.icasekit.ICaseKitLog;
import com.iflytek.icasekit.alibity.IAbilityListener;
import com.iflytek.icasekit.alibity.audio.file.FileAudioHandler;
import com.iflytek.icasekit.alibity.audio.file.IFileAudioHandlerListener;
import com.iflytek.icasekit.alibity.audio.record.IRecordAudioHandlerListener;
import com.iflytek.icasekit.alibity.audio.record.RecordAudioHandler;
import com.iflytek.icasekit.alibity.model.AudioSegment;
import com.iflytek.icasekit.ble.connect.BleConnectManager;
import com.iflytek.icasekit.ble.connect.response.IBleConnectListener;
import com.iflytek.icasekit.ble.connect.response.IBleGeneralResponse;
import com.iflytek.icasekit.ble.connect.response.IBleNotifyListener;
import com.iflytek.icasekit.ble.connect.response.IBleResponse;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AudioAbility implements IAudioAbility {
    /**
     * The same service and characteristic pair is used to subscribe, to unsubscribe and to filter
     * incoming notifications.
     */
    private static final UUID service = UUID.fromString(ICaseKitConstants.UUID_SERVICE);
    private static final UUID characterNotify = UUID.fromString(ICaseKitConstants.UUID_CHARACTERISTIC_AUDIO);

    private Map<String, IAbilityListener> apiListenerMap;

    private AudioParser mAudioDataParser;
    private AudioHandlerDispatcher mAudioHandlerDispatcher;

    private FileAudioHandler mFileAudioHandler;
    private RecordAudioHandler mRecordAudioHandler;

    private IAudioNotify mAudioNotifyListener;

    /**
     * Set before the BLE request completes and rolled back if it fails, so a second enable or
     * disable call made while a request is pending is ignored.
     */
    private boolean mNotifyEnable = false;

    private IBleNotifyListener mNotifyListener = new IBleNotifyListener() {
        @Override
        public void onNotify(UUID service, UUID character, byte[] value) {
            ICaseKitLog.d("audio ability service: " + service + ", character: " + character);
            // The parameter named service hides the static field, hence the qualified
            // AudioAbility.service; bytes from any other characteristic are dropped here.
            if (service.compareTo(AudioAbility.service) == 0 && character.compareTo(characterNotify) == 0) {
                mAudioDataParser.parseAudio(value);
            }
        }
    };

    private IAudioParserListener mAudioParserListener = new IAudioParserListener() {
        @Override
        public void onResult(AudioSegment audioSegment) {
            // Called on the parser's thread; posting to the dispatcher lets the parser return to
            // reading while the handlers decode on the dispatcher's thread.
            mAudioHandlerDispatcher.dispatchAudioHandler(audioSegment);
        }
    };

    private IBleConnectListener mBleConnectListener = new IBleConnectListener() {
        @Override
        public void onBleStatusChanged(boolean enable) {

        }

        @Override
        public void onConnectStatusChanged(boolean isConnected) {
            if (!isConnected) {
                // Resetting the flag on disconnect lets the next enableNotify subscribe again
                // instead of being skipped; the notify listener itself is kept.
                mNotifyEnable = false;
            }
        }
    };

    private IFileAudioHandlerListener mFileAudioHandlerListener = new IFileAudioHandlerListener() {
        @Override
        public void onFileDecode(byte[] audio, int audioLen) {
            // The null check is needed because disableNotify sets the listener to null while
            // segments may still be decoding on the dispatcher thread.
            if (mAudioNotifyListener != null) {
                mAudioNotifyListener.onFileDecode(audio, audioLen);
            }
        }

        @Override
        public void onFileNotify(int optNum, int totalChunkNum, int curChunkNum, boolean isLastChunk, byte[] origBytes, int origBytesLen) {
            if (mAudioNotifyListener != null) {
                mAudioNotifyListener.onFileNotify(optNum, totalChunkNum, curChunkNum, isLastChunk, origBytes,
                        origBytesLen);
            }
        }
    };

    private IRecordAudioHandlerListener mRecordAudioHandlerListener = new IRecordAudioHandlerListener() {
        @Override
        public void onRecordDecode(byte[] audio, int audioLen) {
            ICaseKitLog.d("onRecordDecode--->length: " + audioLen);
            if (mAudioNotifyListener != null) {
                mAudioNotifyListener.onRecordDecode(audio, audioLen);
            }
        }

        @Override
        public void onRecordDirectionalMic(byte[] audio, int audioLen) {
            ICaseKitLog.d("onRecordDirectionalMic--->length: " + audioLen);
            if (mAudioNotifyListener != null) {
                mAudioNotifyListener.onRecordDirectionalMic(audio, audioLen);
            }
        }

        @Override
        public void onRecordNotify(byte[] origBytes, int origBytesLen, int dataIndex, int dataLen) {
            ICaseKitLog.d("onRecordNotify--->chunkIndex: " + dataIndex + ", chunkSize: " + dataLen);
            if (mAudioNotifyListener != null) {
                mAudioNotifyListener.onRecordNotify(origBytes, origBytesLen, dataIndex, dataLen);
            }
        }
    };

    /**
     * The parser starts its worker thread inside its own constructor, so its listener is attached
     * right after; each handler is registered under its segment type, and segments of any other
     * type are dropped by the dispatcher.
     */
    public AudioAbility() {
        BleConnectManager.getInstance().registerBleConnectListener(mBleConnectListener);

        mAudioDataParser = new AudioParser();
        mAudioDataParser.setAudioDataParserListener(mAudioParserListener);

        mAudioHandlerDispatcher = new AudioHandlerDispatcher();

        mFileAudioHandler = new FileAudioHandler();
        mFileAudioHandler.setAudioHandlerListener(mFileAudioHandlerListener);
        mAudioHandlerDispatcher.registerAudioHandler(AudioSegment.Type.FILE, mFileAudioHandler);

        mRecordAudioHandler = new RecordAudioHandler();
        mRecordAudioHandler.setAudioHandlerListener(mRecordAudioHandlerListener);
        mAudioHandlerDispatcher.registerAudioHandler(AudioSegment.Type.RECORD, mRecordAudioHandler);

        apiListenerMap = new ConcurrentHashMap<>();
    }

    /**
     * Drops segments that are queued but not yet handled; a segment already being handled
     * finishes.
     */
    public void clear() {
        mAudioHandlerDispatcher.clearMessage();
    }

    @Override
    public void disableNotify(final IBleResponse callback) {
        // When notifications are already off this does nothing, and the callback is not called.
        if (mNotifyEnable) {
            // Kept so the previous state can be restored if the unsubscribe fails.
            final IAudioNotify prevNotifyListener = mAudioNotifyListener;
            mNotifyEnable = false;
            mAudioNotifyListener = null;

            BleConnectManager.getInstance().unnotify(service, characterNotify, new IBleGeneralResponse() {
                @Override
                public void onResponse(int code, Bundle data) {
                    // A nonzero code is a failure: flag and listener go back to their old values.
                    // Only on code 0 is the notify listener removed from the connection manager.
                    if (code != 0) {
                        mNotifyEnable = true;
                        mAudioNotifyListener = prevNotifyListener;
                    } else {
                        BleConnectManager.getInstance().unregisterNotifyListener(service, characterNotify);
                    }

                    if (callback != null) {
                        callback.onResponse(code);
                    }
                }
            });
        }
    }

    @Override
    public void enableNotify(final IBleResponse callback, IAudioNotify notifyListener) {
        // When notifications are already on, the call is ignored: the new listener is not stored
        // and the callback is not called.
        if (!mNotifyEnable) {
            mNotifyEnable = true;
            mAudioNotifyListener = notifyListener;

            BleConnectManager.getInstance().notify(service, characterNotify, new IBleGeneralResponse() {
                @Override
                public void onResponse(int code, Bundle data) {
                    if (code != 0) {
                        // On failure only the flag is rolled back; the stored listener stays. On
                        // success the notify listener is registered, and only then do
                        // notifications reach the parser.
                        mNotifyEnable = false;
                    } else {
                        BleConnectManager.getInstance().registerNotifyListener(service, characterNotify, mNotifyListener);
                    }

                    if (callback != null) {
                        callback.onResponse(code);
                    }
                }
            });
        }
    }
}
