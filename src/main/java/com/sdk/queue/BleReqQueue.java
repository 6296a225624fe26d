/*
 * Queues BLE requests through one process-wide instance. addRequest checks the link and the
 * parameter, then offers the RequestParam to a blocking queue. A single DataStreamRunnable drains
 * that queue; it is started lazily on a one-thread executor and shares the queue and the callback
 * map with the dispatcher, which also holds every device listener. Each offer restarts a
 * main-thread timeout, and when the timeout fires the dispatcher's partial result is dropped and
 * the runnable is told. clearStatus empties this state so the next request starts a new runnable.
 */
package com.sdk.queue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.sdk.bean.RequestParam;
import com.sdk.common.consts.BleConstants;
import com.sdk.common.consts.ErrorCode;
import com.sdk.common.util.BleLog;
import com.sdk.dispatcher.BleStreamDispatcher;
import com.sdk.interfaceview.BatteryTempListener;
import com.sdk.interfaceview.BleAudioDataCallback;
import com.sdk.interfaceview.BleResultCallback;
import com.sdk.interfaceview.ChargingNotifyListener;
import com.sdk.interfaceview.CheckUserIdListener;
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
import com.sdk.run.DataStreamRunnable;
import com.sdk.utils.BleHelpUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class BleReqQueue {
    private final String TAG = BleReqQueue.class.getSimpleName();
    //阻塞队列
    private BlockingQueue<RequestParam> mBlockingQueue = new LinkedBlockingQueue<>();
    // 请求结果数据分发
    private BleStreamDispatcher mDispatcher;
    // 请求数据线程
    private DataStreamRunnable mRunnable;
    // 请求回调
    private ConcurrentHashMap<Integer, BleResultCallback> mRequestParamMap = new ConcurrentHashMap<>();
    private boolean isDestroy = false;
    private ExecutorService mExecutorService;

    private BleReqQueue() {
        // With a single thread, at most one DataStreamRunnable executes at a time; a runnable
        // submitted while another still runs waits for that one to return.
        mExecutorService = Executors.newSingleThreadExecutor();
        // Bound to the main looper, so MSG_TIMEOUT is handled on the main thread whichever thread
        // queued the request; the dispatcher receives this same handler.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // 请求超时
                    case BleConstants.MSG_TIMEOUT:
                        requestTimeout();
                        break;
                }
            }
        };
        mDispatcher = new BleStreamDispatcher(mHandler);
        mDispatcher.setRequestParamMap(mRequestParamMap);
    }

    private Handler mHandler;

    /**
     * Holder idiom: the instance is created on the first getInstance call, and
     * class-initialization locking gives concurrent first callers the same object.
     */
    private static class SingInstance {
        private static final BleReqQueue instance = new BleReqQueue();
    }

    public static BleReqQueue getInstance() {
        return SingInstance.instance;
    }

    /**
     * Removing before re-sending keeps at most one timeout pending, timed from the latest request.
     * With requests at 0 and at half of OVER_TIME, the timeout is due at one and a half OVER_TIME
     * unless it is removed first.
     */
    private void handleQueue() {
        BleLog.d(TAG, "request handleQueue");
        mHandler.removeMessages(BleConstants.MSG_TIMEOUT);
        mHandler.sendEmptyMessageDelayed(BleConstants.MSG_TIMEOUT, BleConstants.OVER_TIME);
        startRequest();
    }

    /**
     * 添加请求参数到队列中
     *
     * @param requestParam
     */
    private void offerBuff(RequestParam requestParam) {
        BleLog.d(TAG, "request offerBuff");
        if (mBlockingQueue != null) {
            mBlockingQueue.offer(requestParam);
        }
        handleQueue();
    }

    /**
     * Teardown used by destroy: it drops every pending handler message, including the timeout, and
     * discards requests not yet taken. It ends the runnable through destroy() rather than
     * clearData().
     */
    private void cleanQueue() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mBlockingQueue != null) {
            mBlockingQueue.clear();
        }
        if (mRunnable != null) {
            mRunnable.destroy();
            mRunnable = null;
        }
    }


    /**
     * 处理请求超时
     */
    private void requestTimeout() {
        // The firing message has already left the queue, so hasMessages is true only if a newer
        // request re-armed the timer; that newer timeout is cancelled here too.
        if (mHandler != null && mHandler.hasMessages(BleConstants.MSG_TIMEOUT)) {
            mHandler.removeMessages(BleConstants.MSG_TIMEOUT);
        }
        if (mDispatcher != null) {
            mDispatcher.clearTmpResult();
        }
        // The dispatcher's partial result is cleared before the runnable, if one exists, is told
        // of the overrun.
        if (mRunnable != null) {
            mRunnable.overTime();
        }
    }

    /*
     *开启请求线程
     * */
    private void startRequest() {
        // Starts a runnable only when none is recorded, so later offers reuse it; if submit
        // throws, the exception is logged and mRunnable stays set, so later requests do not
        // resubmit.
        if (mRunnable == null) {
            BleLog.d(TAG, "request start thread");
            mRunnable = new DataStreamRunnable(mDispatcher, mBlockingQueue, mRequestParamMap);
            try {
                mExecutorService.submit(mRunnable);
            } catch (Exception e) {
                BleLog.e(TAG, "thread has run", e);
            }
        }
    }

    /**
     * 添加异步请求
     *
     * @param requestParam
     */
    public void addRequest(RequestParam requestParam) {
        if (requestParam != null) {
            BleResultCallback callback = requestParam.getCallback();
            if (BleHelpUtils.getInstance().isBleConnected()) {
                String param = requestParam.getParam();
                BleLog.d(TAG, "request param is ==" + param);
                if (!TextUtils.isEmpty(param)) {
                    sendRequestData(requestParam);
                } else {
                    BleLog.d(TAG, "request param is null");
                    if (callback != null) {
                        callback.onError(ErrorCode.ERROR_PARAM);
                    }
                }
            } else {
                BleLog.d(TAG, "request ble unconnected");
                if (callback != null) {
                    callback.onError(ErrorCode.ERROR_BLE_DISCONNECTED);
                }
            }
        }
    }

    /**
     * 添加请求数据到缓冲区
     *
     * @param data
     */
    public synchronized void sendRequestData(RequestParam data) {
        BleLog.d(TAG, "request sendRequestData");
        offerBuff(data);
    }

    /**
     * Unlike destroy, this keeps the executor and the dispatcher. It calls clearData() on the
     * runnable and nulls it, so the next request starts a new one.
     */
    public void clearStatus() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mBlockingQueue != null) {
            mBlockingQueue.clear();
        }
        if (mRunnable != null) {
            mRunnable.clearData();
            mRunnable = null;
        }
        if (mDispatcher != null) {
            mDispatcher.clearTmpResult();
        }
    }

    @Deprecated
    public void destroy() {
        isDestroy = true;
        cleanQueue();
        mExecutorService.shutdown();
        mExecutorService = null;
        mDispatcher.destroy();
    }

    /**
     * This method and the listener methods after it only forward to the dispatcher, which keeps
     * the listeners.
     */
    public void setRecordStateListener(RecordStateListener listener) {
        mDispatcher.addRecordNotifyListener(listener);
    }

    public void removeRecordNotifyListener(RecordStateListener listener) {
        mDispatcher.removeRecordNotifyListener(listener);
    }

    public void setAudioDataCallback(BleAudioDataCallback streamCall) {
        mDispatcher.setAudioDataNotifyCallback(streamCall);
    }

    public void removeAudioDataCallback() {
        mDispatcher.removeAudioDataCallback();
    }

    public void setFileDataNotifyCallback(FileDataCallback streamCall) {
        mDispatcher.setFileDataNotifyCallback(streamCall);
    }

    public void removeFileDataNotifyCallback() {
        mDispatcher.removeFileDataNotifyCallback();
    }

    public void addOtaNotifyListener(OtaNotifyListener listener) {
        mDispatcher.addOtaNotifyListener(listener);
    }

    public void removeOtaNotifyListener(OtaNotifyListener listener) {
        mDispatcher.removeOtaNotifyListener(listener);
    }

    public void setChargingNotifyListener(ChargingNotifyListener listener) {
        mDispatcher.setChargingNotifyListener(listener);
    }

    public void setDevicePowerOffListener(DevicePowerOffListener listener) {
        mDispatcher.setDevicePowerOffListener(listener);
    }

    public void setDiskMountListener(DiskMountListener listener) {
        mDispatcher.setDiskMountListener(listener);
    }

    public void setFullDiskListener(FullDiskListener listener) {
        mDispatcher.setFullDiskListener(listener);
    }

    public void setLowBatteryListener(LowBatteryListener listener) {
        mDispatcher.setLowBatteryListener(listener);
    }

    public void setMicStatusListener(MicStatusListener listener) {
        mDispatcher.setMicStatusListener(listener);
    }

    public void setLogNotifyListener(DeviceLogNotifyListener listener) {
        mDispatcher.setLogNotifyListener(listener);
    }

    public void setBatteryTempListener(BatteryTempListener listener) {
        mDispatcher.setBatteryTempListener(listener);
    }

    public void setRestartListener(RestartListener listener) {
        mDispatcher.setRestartListener(listener);
    }

    public void setCheckUserIdListener(CheckUserIdListener listener) {
        mDispatcher.setCheckUserIdListener(listener);
    }

    public void setNewRecFileNotifyListener(NewRecFileNotifyListener listener) {
        mDispatcher.setNewRecFileNotifyListener(listener);
    }

    public void setFileUploadFailListener(FileUploadFailListener listener) {
        mDispatcher.setFileUploadFailListener(listener);
    }

    /**
     * Does nothing when no runnable has been started, or after clearStatus or destroy dropped it.
     */
    public void stopAudioData() {
        BleLog.e(TAG, "stopAudioData");
        if (mRunnable != null) {
            mRunnable.stopAudioData();
        }
    }
}
