/*
 * Routes everything received from a BLE device to callbacks registered by the app. Audio and file
 * chunks go straight to the single audio or file callback. Text packets given to onNotify are
 * buffered until one ends in a NUL character, then joined, decoded as UTF-8 and parsed as JSON. A
 * nonzero optNum marks a reply: its callback is looked up in the map passed to setRequestParamMap
 * and posted on the Handler. An optNum of zero marks a device notification: NotifyMessageFactory
 * turns it into a bean, and deliveryNotifyResult hands that bean to the matching listener on the
 * calling thread. setRequestParamMap must be called before the first reply or destroy, because the
 * map is never created here.
 */
package com.sdk.dispatcher;

import android.os.Handler;
import android.text.TextUtils;

import com.sdk.bean.AudioPackageBean;
import com.sdk.bean.BaseBean;
import com.sdk.bean.BaseResponseBean;
import com.sdk.bean.BatteryTempResult;
import com.sdk.bean.ChargingStateResult;
import com.sdk.bean.CheckUserIdResult;
import com.sdk.bean.DebugLogResult;
import com.sdk.bean.DevicePowerOffResult;
import com.sdk.bean.DiskMountResult;
import com.sdk.bean.FileUploadFailResult;
import com.sdk.bean.FullDiskResult;
import com.sdk.bean.LowPowerResult;
import com.sdk.bean.MicStatusResult;
import com.sdk.bean.NewRecFileResult;
import com.sdk.bean.OtaNotifyResult;
import com.sdk.bean.RecordStateResult;
import com.sdk.bean.RestartResult;
import com.sdk.common.consts.BleConstants;
import com.sdk.common.util.BleLog;
import com.sdk.interfaceview.BatteryTempListener;
import com.sdk.interfaceview.BleAudioDataCallback;
import com.sdk.interfaceview.BleResultCallback;
import com.sdk.interfaceview.ChargingNotifyListener;
import com.sdk.interfaceview.CheckUserIdListener;
import com.sdk.interfaceview.DataStreamCall;
import com.sdk.interfaceview.DeviceLogNotifyListener;
import com.sdk.interfaceview.DevicePowerOffListener;
import com.sdk.interfaceview.DiskMountListener;
import com.sdk.interfaceview.FileDataCallback;
import com.sdk.interfaceview.FileUploadFailListener;
import com.sdk.interfaceview.FullDiskListener;
import com.sdk.interfaceview.LowBatteryListener;
import com.sdk.interfaceview.MicStatusListener;
import com.sdk.interfaceview.NewRecFileNotifyListener;
import com.sdk.interfaceview.OtaNotifyListener;
import com.sdk.interfaceview.RecordStateListener;
import com.sdk.interfaceview.RestartListener;
import com.sdk.message.AbsNotifyMessage;
import com.sdk.message.NotifyMessageFactory;
import com.sdk.run.AudioDataExecutor;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BleStreamDispatcher implements DataStreamCall {

    private final static String TAG = BleStreamDispatcher.class.getSimpleName();

    private BleAudioDataCallback mAudioDataNotifyCallback;
    private FileDataCallback mFileDataNotifyCallback;
    /**
     * Maps a request's optNum to the callback waiting for its reply. The map is shared with
     * whoever calls setRequestParamMap, so entries are added elsewhere and removed here once
     * answered. It stays null until that setter runs.
     */
    private ConcurrentHashMap<Integer, BleResultCallback> mRequestParamMap;
    /**
     * Copy-on-write lists let deliveryNotifyResult iterate while listeners are added or removed,
     * even from inside a callback. destroy sets both lists to null, which is why every use checks
     * for null.
     */
    private List<RecordStateListener> mRecordStateChangeListeners = new CopyOnWriteArrayList<>();
    private NewRecFileNotifyListener mNewRecFileNotifyListener;
    private List<OtaNotifyListener> mOtaNotifyListeners = new CopyOnWriteArrayList<>();
    private ChargingNotifyListener mChargingNotifyListener;
    private BatteryTempListener tempListener;
    private FullDiskListener mFullDiskListener;
    private FileUploadFailListener mFailListener;
    private CheckUserIdListener mCheckUserIdListener;
    private DevicePowerOffListener mDevicePowerOffListener;
    private DeviceLogNotifyListener mLogNotifyListener;
    private LowBatteryListener mLowBatteryListener;
    private DiskMountListener mDiskMountListener;
    private MicStatusListener mMicStatusListener;
    private RestartListener mRestartListener;

    /**
     * Posts reply callbacks and carries the MSG_TIMEOUT message that onResult cancels whenever a
     * reply arrives.
     */
    private Handler mHandler;

    public BleStreamDispatcher(Handler handler){
        this.mHandler = handler;
    }

    /**
     * Chooses the listener by the bean's runtime type, and the first matching branch wins. A bean
     * that matches no branch, or whose listener is unset, is dropped silently. Unlike replies,
     * notifications run on the thread that called onNotify rather than being posted to the
     * Handler.
     */
    private void deliveryNotifyResult(BaseBean baseBean) {
        BleLog.d(TAG, "deliveryNotifyResult " + baseBean);
        if (baseBean == null) {
            return;
        }
        if (baseBean instanceof RecordStateResult) {
            BleLog.d(TAG, "notify record state change ");
            // The null check covers calls after destroy, which nulls the list.
            if (mRecordStateChangeListeners != null && !mRecordStateChangeListeners.isEmpty()) {
                for (RecordStateListener item : mRecordStateChangeListeners) {
                    if (item != null) {
                        item.onStateChange((RecordStateResult) baseBean);
                    }
                }
            }
        } else if (baseBean instanceof FullDiskResult) {
            BleLog.d(TAG, "notify disk state change ");
            if (mFullDiskListener != null) {
                mFullDiskListener.onFullDiskNotify((FullDiskResult) baseBean);
            }
        } else if (baseBean instanceof ChargingStateResult) {
            BleLog.d(TAG, "notify charging state change ");
            if (mChargingNotifyListener != null) {
                mChargingNotifyListener.onStateChange((ChargingStateResult) baseBean);
            }
        } else if (baseBean instanceof LowPowerResult) {
            BleLog.d(TAG, "notify battery state change ");
            if (mLowBatteryListener != null) {
                mLowBatteryListener.onLowBatteryNotify((LowPowerResult) baseBean);
            }
        } else if (baseBean instanceof NewRecFileResult) {
            BleLog.d(TAG, "notify new rec file ");
            if (mNewRecFileNotifyListener != null) {
                mNewRecFileNotifyListener.onNewRecFileNotify((NewRecFileResult) baseBean);
            }
        } else if (baseBean instanceof OtaNotifyResult) {
            BleLog.d(TAG, "notify ota state ");
            if (mOtaNotifyListeners != null && !mOtaNotifyListeners.isEmpty()) {
                for (OtaNotifyListener item : mOtaNotifyListeners) {
                    if (item != null) {
                        item.onOtaNotify((OtaNotifyResult) baseBean);
                    }
                }
            }
        } else if (baseBean instanceof CheckUserIdResult) {
            BleLog.d(TAG, "notify no USER ID validation is performed ");
            if (mCheckUserIdListener != null) {
                // This listener receives no bean, only the fact that the notification arrived.
                mCheckUserIdListener.onCheckUserIdNotify();
            }
        } else if (baseBean instanceof DevicePowerOffResult) {
            BleLog.d(TAG, "notify device power off ");
            if (mDevicePowerOffListener != null) {
                mDevicePowerOffListener.onDevicePowerOffNotify((DevicePowerOffResult) baseBean);
            }
        }else if (baseBean instanceof FileUploadFailResult){
            BleLog.d(TAG, "notify log ");
            if (mFailListener != null) {
                mFailListener.onFileUploadFailNotify((FileUploadFailResult) baseBean);
            }
        }else if (baseBean instanceof BatteryTempResult){
            BleLog.d(TAG, "notify Battery temperature anomaly ");
            if (tempListener != null) {
                tempListener.onBatteryTempNotify((BatteryTempResult) baseBean);
            }
        }else if (baseBean instanceof DiskMountResult){
            BleLog.d(TAG, "notify Disk mount and unmount escalation ");
            if (mDiskMountListener != null) {
                mDiskMountListener.onDiskMountNotify((DiskMountResult) baseBean);
            }
        }else if (baseBean instanceof MicStatusResult){
            BleLog.d(TAG, "notify Too many buried cache or too many buried sites ");
            if (mMicStatusListener != null) {
                mMicStatusListener.onMicStatusNotify((MicStatusResult) baseBean);
            }
        }else if (baseBean instanceof DebugLogResult){
            BleLog.d(TAG, "notify Too many buried cache or too many buried sites ");
            if (mLogNotifyListener != null) {
                mLogNotifyListener.onLogNotify((DebugLogResult) baseBean);
            }
        }else if (baseBean instanceof RestartResult){
            BleLog.d(TAG, "notify Too many buried cache or too many buried sites ");
            if (mRestartListener != null) {
                mRestartListener.onRestart((RestartResult) baseBean);
            }
        }
    }

    /**
     * A listener already present (by equals) is not added again, so registering twice still gives
     * one call per notification. Does nothing after destroy.
     */
    public void addOtaNotifyListener(OtaNotifyListener mOtaNotifyListener) {
        if (mOtaNotifyListeners != null && !mOtaNotifyListeners.contains(mOtaNotifyListener)) {
            mOtaNotifyListeners.add(mOtaNotifyListener);
        }
    }

    public void addRecordNotifyListener(RecordStateListener mRecordStateListener) {
        if (mRecordStateChangeListeners != null && !mRecordStateChangeListeners.contains(mRecordStateListener)) {
            mRecordStateChangeListeners.add(mRecordStateListener);
        }
    }

    /**
     * Discards any half-received message so stale packets are not prefixed to the next message.
     */
    public void clearTmpResult() {
        mTmpResult.setLength(0);
    }

    /**
     * Clears the shared request map, which also empties it for every other holder. Removes every
     * pending Handler message and runnable, including queued reply deliveries and the timeout, and
     * drops all listeners. Requires setRequestParamMap to have run. mHandler stays set, so a later
     * onResult still posts.
     */
    public void destroy() {
        mRequestParamMap.clear();
        mHandler.removeCallbacksAndMessages(null);
        mRecordStateChangeListeners.clear();
        mOtaNotifyListeners.clear();
        mOtaNotifyListeners = null;
        mRecordStateChangeListeners = null;
        mFullDiskListener = null;
        mAudioDataNotifyCallback = null;
        mFileDataNotifyCallback = null;
        mChargingNotifyListener = null;
        mNewRecFileNotifyListener = null;
        mLowBatteryListener = null;
        mDevicePowerOffListener = null;
        mCheckUserIdListener = null;

        tempListener = null;
        mDiskMountListener = null;
        mFailListener = null;
        mMicStatusListener = null;
        mLogNotifyListener = null;
        mRestartListener = null;
    }


    /**
     * Passed through unchanged; dropped when no audio callback is set.
     */
    @Override
    public void onAudioData(AudioDataExecutor.AudioData mAudioData) {
        if (mAudioDataNotifyCallback != null) {
            mAudioDataNotifyCallback.onAudioDataBean(mAudioData);
        }
    }

    /**
     * Raw audio bytes and their flags go to the same audio callback as decoded audio.
     */
    @Override
    public void onAudioNotify(byte[] data, int length, List<Integer> flag, int type) {
        if (mAudioDataNotifyCallback != null) {
            mAudioDataNotifyCallback.onAudioData(data, length, flag, type);
        }
    }

    /**
     * A parsed file package; dropped when no file callback is set.
     */
    @Override
    public void onFileData(AudioPackageBean audioPackageBean) {
        if (mFileDataNotifyCallback != null) {
            mFileDataNotifyCallback.onFileDataBean(audioPackageBean);
        }
    }

    /**
     * Every position and continuation field is forwarded as given; nothing is buffered or
     * reordered here.
     */
    @Override
    public void onFileDataNotify(byte[] data, int packageIndex, int cmdType, int filePackageIndex, boolean hasDeviceNextPackage, int fileType) {
        if (mFileDataNotifyCallback != null) {
            mFileDataNotifyCallback.onFileDataNotify(data, packageIndex, cmdType, filePackageIndex, hasDeviceNextPackage, fileType);
        }
    }

    /**
     * Holds packets that did not end in NUL. It is emptied once a complete message is decoded, on
     * a JSON error, or by clearTmpResult. It has no locking, so onNotify calls are expected one at
     * a time.
     */
    private StringBuilder mTmpResult = new StringBuilder();

    /**
     * Null or empty input is ignored. The reply callback comes from mRequestParamMap by optNum,
     * not from the callback argument.
     */
    @Override
    public void onNotify(String result, BleResultCallback callback) {
        if (!TextUtils.isEmpty(result)) {
            BleLog.d(TAG, "content:" + result);

            // A complete message ends with a NUL character; partial packages are buffered
            if (result.endsWith("\0")) {
                // Example: packets {"opt":3, then "optNum":0}\0 arrive in turn. The first is
                // buffered; the second ends in NUL and is appended to the first, giving the full
                // JSON text.
                String lastResult = mTmpResult.toString();
                if (!TextUtils.isEmpty(lastResult)) {
                    result = lastResult + result;
                }
                // The packets hold one char per byte; the joined bytes are decoded as UTF-8. String.trim
                // drops every leading and trailing char up to U+0020, so the closing NUL is stripped
                // along with any whitespace before parsing.
                result = new String(result.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8).trim();
                BleLog.d(TAG, "onResult, after handle: " + result);
                // The buffer is emptied before parsing, so a malformed message cannot leak into
                // the next one.
                mTmpResult.setLength(0);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optInt returns 0 for a missing or non-numeric key. A message without optNum
                    // is therefore treated as a device notification.
                    int opt = jsonObject.optInt("opt");
                    int optNum = jsonObject.optInt("optNum");
                    if (optNum != 0) {
                        // Every reply is wrapped with error code "000". If no callback was stored
                        // under optNum, get returns null and onResult only cancels the timeout.
                        onResult(new BaseResponseBean("000", result,mRequestParamMap.get(optNum)));
                        // The entry for GET_FILE_LIST_OPT_NUM is kept, so later messages with that
                        // number reach the same callback. Every other entry is one-shot.
                        if (optNum != BleConstants.GET_FILE_LIST_OPT_NUM) {
                            mRequestParamMap.remove(optNum);
                        }
                    } else {
                        BleLog.d(TAG, "receive device notify");
                        // opt selects the parser. An opt with no handler yields null and the
                        // notification is dropped.
                        AbsNotifyMessage handler = NotifyMessageFactory.getHandler(opt);
                        if (handler != null) {
                            BleLog.d(TAG, "get handler, handle it");
                            deliveryNotifyResult(handler.parseResult(result));
                        }

                    }
                } catch (JSONException e) {
                    BleLog.e(TAG, "error", e);
                    mTmpResult.setLength(0);

                }
            } else {
                // Packets are appended in arrival order, and the NUL-terminated packet closes the
                // message.
                BleLog.d(TAG, "result not complete, wait next package");
                mTmpResult.append(result);
            }

        }
    }

    /**
     * Any call, even with a null entity, first cancels the pending MSG_TIMEOUT, so a reply to one
     * request clears the timeout for whatever is outstanding. Does nothing at all when mHandler is
     * null.
     */
    @Override
    public void onResult(final BaseResponseBean entity) {

        if (mHandler != null) {
            if (mHandler.hasMessages(BleConstants.MSG_TIMEOUT)) {
                mHandler.removeMessages(BleConstants.MSG_TIMEOUT);
            }
            if (entity == null) {
                return;
            }
            BleLog.e(TAG, "onResponse: errcode: " + entity.getErrCode() + "  data: " + entity.getData());
            final BleResultCallback callback = entity.getResultCallback();
            if (callback != null) {
                // Posting runs the callback on the Handler's looper thread instead of the BLE
                // thread. Runnables still queued are dropped by destroy.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(entity);
                    }
                });
            }
        }

    }

    /**
     * Later audio data is dropped until a new callback is set.
     */
    public void removeAudioDataCallback() {
        mAudioDataNotifyCallback = null;
    }

    public void removeFileDataNotifyCallback() {
        mFileDataNotifyCallback = null;
    }

    /**
     * Removal uses equals. It is a no-op for an unknown listener or after destroy.
     */
    public void removeOtaNotifyListener(OtaNotifyListener mOtaNotifyListener) {
        if (mOtaNotifyListeners != null) {
            mOtaNotifyListeners.remove(mOtaNotifyListener);
        }
    }

    public void removeRecordNotifyListener(RecordStateListener mRecordStateListener) {
        if (mRecordStateChangeListeners != null) {
            mRecordStateChangeListeners.remove(mRecordStateListener);
        }
    }

    /**
     * Each single-listener setter replaces the previous listener, so only one listener per type is
     * notified; passing null unregisters it.
     */
    public void setAudioDataNotifyCallback(BleAudioDataCallback mAudioDataNotifyCallback) {
        this.mAudioDataNotifyCallback = mAudioDataNotifyCallback;
    }

    public void setBatteryTempListener(BatteryTempListener listener){
        this.tempListener = listener;
    }

    public void setChargingNotifyListener(ChargingNotifyListener mChargingNotifyListener) {
        this.mChargingNotifyListener = mChargingNotifyListener;
    }

    public void setCheckUserIdListener(CheckUserIdListener mCheckUserIdListener) {
        this.mCheckUserIdListener = mCheckUserIdListener;
    }

    public void setDevicePowerOffListener(DevicePowerOffListener mDevicePowerOffListener) {
        this.mDevicePowerOffListener = mDevicePowerOffListener;
    }

    public void setDiskMountListener(DiskMountListener listener){
        this.mDiskMountListener = listener;
    }

    public void setFileDataNotifyCallback(FileDataCallback mFileDataNotifyCallback) {
        this.mFileDataNotifyCallback = mFileDataNotifyCallback;
    }

    public void setFileUploadFailListener(FileUploadFailListener mFailListener) {
        this.mFailListener = mFailListener;
    }

    public void setFullDiskListener(FullDiskListener mFullDiskListener) {
        this.mFullDiskListener = mFullDiskListener;
    }

    public void setLogNotifyListener(DeviceLogNotifyListener listener){
        this.mLogNotifyListener = listener;
    }

    public void setLowBatteryListener(LowBatteryListener mLowBatteryListener) {
        this.mLowBatteryListener = mLowBatteryListener;
    }

    public void setMicStatusListener(MicStatusListener listener){
        this.mMicStatusListener = listener;
    }

    public void setNewRecFileNotifyListener(NewRecFileNotifyListener mNewRecFileNotifyListener) {
        this.mNewRecFileNotifyListener = mNewRecFileNotifyListener;
    }

    /**
     * The map is used directly, not copied, so removals in onNotify and the clear in destroy are
     * visible to the caller.
     */
    public void setRequestParamMap(ConcurrentHashMap<Integer, BleResultCallback> mRequestParamMap) {
        this.mRequestParamMap = mRequestParamMap;
    }

    public void setRestartListener(RestartListener listener){
        this.mRestartListener = listener;
    }
}
