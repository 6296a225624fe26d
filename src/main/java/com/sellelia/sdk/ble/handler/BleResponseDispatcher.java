package com.sellelia.sdk.ble.handler;

import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.sellelia.sdk.ble.api.IBatteryTempListener;
import com.sellelia.sdk.ble.api.IBleAudioDataNotifyCallback;
import com.sellelia.sdk.ble.api.IChargingNotifyListener;
import com.sellelia.sdk.ble.api.ICheckUserIdListener;
import com.sellelia.sdk.ble.api.IDataStreamResult;
import com.sellelia.sdk.ble.api.IDeviceLogNotifyListener;
import com.sellelia.sdk.ble.api.IDevicePowerOffListener;
import com.sellelia.sdk.ble.api.IDiskMountListener;
import com.sellelia.sdk.ble.api.IFileDataNotifyCallback;
import com.sellelia.sdk.ble.api.IFullDiskListener;
import com.sellelia.sdk.ble.api.ILowBatteryListener;
import com.sellelia.sdk.ble.api.INewRecFileNotifyListener;
import com.sellelia.sdk.ble.api.IRecordStateChangeListener;
import com.sellelia.sdk.ble.api.IResponseResultCallback;
import com.sellelia.sdk.ble.api.ITrackInfoListener;
import com.sellelia.sdk.ble.ota.IOtaNotifyListener;
import com.sellelia.sdk.ble.ota.OtaNotifyResult;
import com.sellelia.sdk.common.consts.BleConstants;
import com.sellelia.sdk.common.entity.BaseBean;
import com.sellelia.sdk.common.entity.BatteryTempResult;
import com.sellelia.sdk.common.entity.CheckUserIdResult;
import com.sellelia.sdk.common.entity.DevicePowerOffResult;
import com.sellelia.sdk.common.entity.DiskMountResult;
import com.sellelia.sdk.common.entity.FullDiskResult;
import com.sellelia.sdk.common.entity.LogResult;
import com.sellelia.sdk.common.entity.NewRecFileResult;
import com.sellelia.sdk.common.entity.ResponseBean;
import com.sellelia.sdk.common.entity.TrackInfoResult;
import com.sellelia.sdk.common.util.AbsNotifyHandler;
import com.sellelia.sdk.common.util.BatteryAmountResult;
import com.sellelia.sdk.common.util.ChargingStateResult;
import com.sellelia.sdk.common.util.DebugLog;
import com.sellelia.sdk.common.util.NotifyHandlerFactory;
import com.sellelia.sdk.common.util.RecordStateResult;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BleResponseDispatcher implements IDataStreamResult {
    private static final String TAG = "BleResponseDispatcher";

    //缓存没接收完整的答复
    //调用clearTmpResult清空
    private StringBuilder mTmpResult;

    private Handler mHandler;

    private ConcurrentHashMap<Integer, IResponseResultCallback> mRequestParamMap;

    private IBleAudioDataNotifyCallback mAudioDataNotifyCallback;
    private IFileDataNotifyCallback mFileDataNotifyCallback;


    private List<IRecordStateChangeListener> mRecordStateChangeListeners;
    private IChargingNotifyListener mChargingNotifyListener;
    private INewRecFileNotifyListener mNewRecFileNotifyListener;
    private ILowBatteryListener mLowBatteryListener;
    private List<IOtaNotifyListener> mOtaNotifyListeners;
    private IFullDiskListener mFullDiskListener;
    private IDeviceLogNotifyListener mLogNotifyListener;
    private IDevicePowerOffListener mDevicePowerOffListener;
    private ICheckUserIdListener mCheckUserIdListener;
    private IBatteryTempListener mBatteryTemperatureListener;
    private IDiskMountListener mDiskMountListener;
    private ITrackInfoListener mTrackInfoListener;

    public BleResponseDispatcher(Handler handler) {
        mHandler = handler;
        mTmpResult = new StringBuilder();

        mRecordStateChangeListeners = new CopyOnWriteArrayList<IRecordStateChangeListener>();
        mOtaNotifyListeners = new CopyOnWriteArrayList<IOtaNotifyListener>();
    }

    private void deliveryNotifyResult(BaseBean result) {
        DebugLog.d(TAG, "deliveryNotifyResult " + result);
        if (result != null) {
            if (result instanceof RecordStateResult) {
                DebugLog.d(TAG, "notify record state change ");
                if (mRecordStateChangeListeners != null && !mRecordStateChangeListeners.isEmpty()) {
                    for (IRecordStateChangeListener listener : mRecordStateChangeListeners) {
                        if (listener != null) {
                            listener.onStateChange((RecordStateResult) result);
                        }
                    }
                }
            } else if (result instanceof ChargingStateResult) {
                DebugLog.d(TAG, "notify charging state change ");
                if (mChargingNotifyListener != null) {
                    mChargingNotifyListener.onStateChange((ChargingStateResult) result);
                }
            } else if (result instanceof OtaNotifyResult) {
                DebugLog.d(TAG, "notify ota state ");
                if (mOtaNotifyListeners != null && !mOtaNotifyListeners.isEmpty()) {
                    for (IOtaNotifyListener listener : mOtaNotifyListeners) {
                        if (listener != null) {
                            listener.onOtaNotify((OtaNotifyResult) result);
                        }
                    }
                }
            } else if (result instanceof FullDiskResult) {
                DebugLog.d(TAG, "notify disk state change ");
                if (mFullDiskListener != null) {
                    mFullDiskListener.onFullDiskNotify((FullDiskResult) result);
                }
            } else if (result instanceof BatteryAmountResult) {
                DebugLog.d(TAG, "notify battery state change ");
                if (mLowBatteryListener != null) {
                    mLowBatteryListener.onLowBatteryNotify((BatteryAmountResult) result);
                }
            } else if (result instanceof NewRecFileResult) {
                DebugLog.d(TAG, "notify new rec file ");
                if (mNewRecFileNotifyListener != null) {
                    mNewRecFileNotifyListener.onNewRecFileNotify((NewRecFileResult) result);
                }
            } else if (result instanceof LogResult) {
                DebugLog.d(TAG, "notify log ");
                if (mLogNotifyListener != null) {
                    mLogNotifyListener.onLogNotify((LogResult) result);
                }
            } else if (result instanceof DevicePowerOffResult) {
                DebugLog.d(TAG, "notify device power off ");
                if (mDevicePowerOffListener != null) {
                    mDevicePowerOffListener.onDevicePowerOffNotify((DevicePowerOffResult) result);
                }
            } else if (result instanceof CheckUserIdResult) {
                DebugLog.d(TAG, "notify no USER ID validation is performed ");
                if (mCheckUserIdListener != null) {
                    mCheckUserIdListener.onCheckUserIdNotify((CheckUserIdResult) result);
                }
            } else if (result instanceof BatteryTempResult) {
                DebugLog.d(TAG, "notify Battery temperature anomaly ");
                if (mBatteryTemperatureListener != null) {
                    mBatteryTemperatureListener.onBatteryTempNotify((BatteryTempResult) result);
                }
            } else if (result instanceof DiskMountResult) {
                DebugLog.d(TAG, "notify Disk mount and unmount escalation ");
                if (mDiskMountListener != null) {
                    mDiskMountListener.onDiskMountNotify((DiskMountResult) result);
                }
            } else if (result instanceof TrackInfoResult) {
                DebugLog.d(TAG, "notify Too many buried cache or too many buried sites ");
                if (mTrackInfoListener != null) {
                    mTrackInfoListener.onTrackInfoNotify((TrackInfoResult) result);
                }
            }

        }
    }

    public void addOtaNotifyListener(IOtaNotifyListener listener) {
        if (mOtaNotifyListeners != null && !mOtaNotifyListeners.contains(listener)) {
            mOtaNotifyListeners.add(listener);
        }
    }

    public void addRecordNotifyListener(IRecordStateChangeListener listener) {
        if (mRecordStateChangeListeners != null && !mRecordStateChangeListeners.contains(listener)) {
            mRecordStateChangeListeners.add(listener);
        }
    }

    public void clearTmpResult() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            return;
        }
        mTmpResult.setLength(0);
    }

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
        mLogNotifyListener = null;
        mCheckUserIdListener = null;
        mBatteryTemperatureListener = null;
        mDiskMountListener = null;
        mTrackInfoListener = null;
    }

    @Override
    public void onAudioNotify(byte[] data, int len, List<Integer> chunkIndex, int chunkCount) {
        if (mAudioDataNotifyCallback != null) {
            mAudioDataNotifyCallback.onAudioData(data, len, chunkIndex, chunkCount);
        }
    }

    @Override
    public void onFileDataNotify(byte[] data, int len, int packetIndex, int offset, boolean finish, int curType) {
        if (mFileDataNotifyCallback != null) {
            mFileDataNotifyCallback.onFileDataNotify(data, len, packetIndex, offset, finish, curType);
        }
    }

    @Override
    public void onNotify(String result, IResponseResultCallback callback) {

        if (!TextUtils.isEmpty(result)) {
            DebugLog.d(TAG, "content:" + result);
            if (!result.endsWith("\u0000")) {
                //说明结果没返回完整
                DebugLog.d(TAG, "result not complete, wait next package");
                mTmpResult.append(result);
                return;
            }

            String tempResult = mTmpResult.toString();
            String realResult;
            if (!TextUtils.isEmpty(tempResult)) {
                realResult = tempResult + result;
            } else {
                realResult = result;
            }
            // The packets hold one char per byte; the joined bytes are decoded as UTF-8.
            realResult = new String(realResult.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8).trim();
            DebugLog.d(TAG, "onResult, after handle: " + realResult);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                mTmpResult.setLength(0);
            }
            try {
                JSONObject jsonObject = new JSONObject(realResult);
                int opt, optNum;
                opt = jsonObject.optInt("opt");
                optNum = jsonObject.optInt("optNum");

                if (optNum != 0) {
                    //收到指令的主动答复
                    onResult(new ResponseBean("000", realResult, mRequestParamMap.get(Integer.valueOf(optNum))));

                    if (optNum != BleConstants.GET_FILE_LIST_OPT_NUM) {
                        //主动移除掉队列中的消息
                        mRequestParamMap.remove(Integer.valueOf(optNum));
                    }
                } else {
                    //收到设备端主动通知消息
                    DebugLog.d(TAG, "receive device notify");
                    AbsNotifyHandler notifyHandler = NotifyHandlerFactory.getHandler(opt);
                    if (notifyHandler != null) {
                        DebugLog.d(TAG, "get handler, handle it");
                        BaseBean notifyResult = notifyHandler.parseResult(realResult);
                        deliveryNotifyResult(notifyResult);
                    }
                }
            } catch (JSONException e) {
                DebugLog.e(TAG, "error", e);
                //如果解析报错了 很有可能是数据缓存有误
                //direct recover
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    mTmpResult.setLength(0);
                }
            }
        }

    }

    @Override
    public void onResult(final ResponseBean entity) {

        if (mHandler != null) {
            if (mHandler.hasMessages(107)) {
                mHandler.removeMessages(107);
            }

            if (entity == null) {
                return;
            }
            DebugLog.e(TAG, "onResponse: " + "errcode: " + entity.getErrCode() + "  data: " + entity.getData());
            final IResponseResultCallback callback = entity.getResultCallback();

            if (callback != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(entity);
                    }
                });
            }
        }
    }

    public void removeAudioDataCallback() {
        this.mAudioDataNotifyCallback = null;
    }

    public void removeFileDataNotifyCallback() {
        this.mFileDataNotifyCallback = null;
    }

    public void removeOtaNotifyListener(IOtaNotifyListener listener) {
        if (mOtaNotifyListeners != null) {
            mOtaNotifyListeners.remove(listener);
        }
    }

    public void removeRecordNotifyListener(IRecordStateChangeListener listener) {
        if (mRecordStateChangeListeners != null) {
            mRecordStateChangeListeners.remove(listener);
        }
    }

    public void setAudioDataNotifyCallback(IBleAudioDataNotifyCallback audioDataNotifyCallback) {
        this.mAudioDataNotifyCallback = audioDataNotifyCallback;
    }

    public void setChargingNotifyListener(IChargingNotifyListener chargingNotifyListener) {
        this.mChargingNotifyListener = chargingNotifyListener;
    }

    public void setFileDataNotifyCallback(IFileDataNotifyCallback dataNotifyCallback) {
        this.mFileDataNotifyCallback = dataNotifyCallback;
    }

    public void setFullDiskListener(IFullDiskListener fullDiskListener) {
        mFullDiskListener = fullDiskListener;
    }

    public void setLowBatteryListener(ILowBatteryListener lowBatteryListener) {
        this.mLowBatteryListener = lowBatteryListener;
    }

    public void setNewRecFileNotifyListener(INewRecFileNotifyListener newRecFileNotifyListener) {
        this.mNewRecFileNotifyListener = newRecFileNotifyListener;
    }

    public void setRequestParamMap(ConcurrentHashMap<Integer, IResponseResultCallback> requestParamMap) {
        this.mRequestParamMap = requestParamMap;
    }

    public void setLogNotifyListener(IDeviceLogNotifyListener logNotifyListener) {
        mLogNotifyListener = logNotifyListener;
    }

    public void setDevicePowerOffListener(IDevicePowerOffListener devicePowerOffListener) {
        mDevicePowerOffListener = devicePowerOffListener;
    }

    public void setCheckUserIdListener(ICheckUserIdListener checkUserIdListener) {
        mCheckUserIdListener = checkUserIdListener;
    }

    public void setBatteryTemperatureListener(IBatteryTempListener batteryTemperatureListener) {
        mBatteryTemperatureListener = batteryTemperatureListener;
    }

    public void setDiskMountListener(IDiskMountListener diskMountListener) {
        mDiskMountListener = diskMountListener;
    }

    public void setTrackInfoListener(ITrackInfoListener trackInfoListener) {
        mTrackInfoListener = trackInfoListener;
    }

}
