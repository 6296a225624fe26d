/*
 * Keeps one Bluetooth LE link to the pen and a one-at-a-time command pipeline over it. connect
 * opens GATT. When discovery finds the service with its read, write and audio characteristics, the
 * link is marked connected, notifications are enabled on read and then on audio, and the first
 * successful descriptor write asks for a 512-byte MTU. Each command becomes a JSON map stamped
 * with an operation number and goes onto a queue, which a lazily started DataStreamRunnable drains
 * on one worker thread. That worker shares mRequestParamMap with the dispatcher. disconnect, or a
 * drop by the device, clears the queue, the timer and the worker together.
 */
package com.sellelia.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.sellelia.sdk.ble.api.IBleConnectResultCallback;
import com.sellelia.sdk.ble.api.IBleDataStreamCallback;
import com.sellelia.sdk.ble.api.IDevicePowerOffListener;
import com.sellelia.sdk.ble.api.IFileDataNotifyCallback;
import com.sellelia.sdk.ble.api.IFileGetCallback;
import com.sellelia.sdk.ble.api.ILowBatteryListener;
import com.sellelia.sdk.ble.api.IRecordStateChangeListener;
import com.sellelia.sdk.ble.api.IResponseResultCallback;
import com.sellelia.sdk.ble.api.IScanResultListener;
import com.sellelia.sdk.ble.handler.BleResponseDispatcher;
import com.sellelia.sdk.ble.handler.DataStreamRunnable;
import com.sellelia.sdk.ble.service.BleCore;
import com.sellelia.sdk.ble.util.RequestDataPacket;
import com.sellelia.sdk.common.consts.BleConstants;
import com.sellelia.sdk.common.consts.ErrorCode;
import com.sellelia.sdk.common.entity.RequestParam;
import com.sellelia.sdk.common.util.DebugLog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The B1 pen's facade: scan and connection (through BleCore and one GATT callback), and the
 * request queue. Each command is a JSON map with "opt" and "optNum" sent by one DataStreamRunnable
 * on a single worker thread; replies and notifications go through BleResponseDispatcher. A
 * main-thread message 107, 30 s after the last queued request, is the request timeout.
 */
public class BleHelper {
    private static final String TAG = BleHelper.class.getSimpleName();
    /**
     * When this fires on the main looper, requestTimeout runs.
     */
    private static final int MSG_REQUEST_TIMEOUT = 107;
    /**
     * 30,000 ms, counted from the most recent addRequest rather than per request. For example,
     * three requests queued 10 s apart time out 30 s after the third one.
     */
    private static final long REQUEST_TIMEOUT = 30 * 1000;

    private Context mContext;
    private BluetoothManager mBluetoothManager;
    private final BleCore mBleCore = new BleCore();
    /**
     * Read on GATT binder threads while connect and removeBleConnectResultCallback may change it;
     * copy-on-write lets each loop walk a stable snapshot. The same list is handed to BleCore.
     */
    private final List<IBleConnectResultCallback> mConnectResultCallbacks = new CopyOnWriteArrayList<>();
    /**
     * The current link, or null after disconnect or a failed discovery. GATT callbacks compare
     * against it to tell the current link from an old one.
     */
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCharacteristic mGattCharacterRead, mGattCharacterWrite, mGattCharacterAudio;
    /**
     * Written on the GATT callback thread and read on callers' threads through isBleConnected()
     * without a lock, so it is volatile.
     */
    private volatile boolean isBleConnected;
    /**
     * Cleared on each connect and set by onMtuChanged. Until then, every successful descriptor
     * write asks for the MTU.
     */
    private boolean isMtuReqSuc;
    /**
     * The one receiver of raw GATT events; setting a new one replaces the old.
     */
    private IBleDataStreamCallback mBleDataStreamCallback;

    /**
     * The next operation number; it starts at 1.
     */
    private final AtomicInteger mOptNum = new AtomicInteger(1);
    /**
     * Unbounded, so offer never fails. addRequest fills it and the runnable consumes it.
     */
    private final BlockingQueue<RequestParam> mBlockingQueue = new LinkedBlockingQueue<>();
    /**
     * Callbacks keyed by operation number. The same map instance goes to the dispatcher and to
     * each runnable.
     */
    private final ConcurrentHashMap<Integer, IResponseResultCallback> mRequestParamMap = new ConcurrentHashMap<>();
    /**
     * A single thread, so at most one runnable runs and requests leave in queue order.
     */
    private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so requestTimeout always runs on the main thread. It is also given
     * to the dispatcher.
     */
    private final Handler mHandler;
    private final BleResponseDispatcher mDispatcher;
    /**
     * Non-null while a worker is submitted. clearStatus uses the Future to interrupt it and then
     * drops both.
     */
    private DataStreamRunnable mRunnable;
    private Future<?> mRunnableFuture;

    /**
     * The instance is built on the first getInstance call, under the class-initialisation lock, so
     * it is created only once.
     */
    private static class SingInstance {
        private static final BleHelper instance = new BleHelper();
    }

    public static BleHelper getInstance() {
        return SingInstance.instance;
    }

    /**
     * The handler must exist before the dispatcher, which takes it in its constructor.
     */
    private BleHelper() {
        mBleCore.setmConnectResultCallbacks(mConnectResultCallbacks);
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_REQUEST_TIMEOUT) {
                    requestTimeout();
                }
            }
        };
        mDispatcher = new BleResponseDispatcher(mHandler);
        mDispatcher.setRequestParamMap(mRequestParamMap);
    }

    /**
     * Must be called before scanning or connecting. Without it mBluetoothManager is null, and
     * connect reports ERROR_NOT_FOUND_BLE_DEVICE.
     */
    public void init(Context context) {
        mContext = context;
        mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Gives BleCore the adapter, which its disconnect needs even when no scan ran.
        mBleCore.checkBleApplied(mBluetoothManager);
    }

    public void startScan(IScanResultListener listener) {
        mBleCore.startScan(listener, mBluetoothManager);
    }

    public void stopScan() {
        mBleCore.stopScan();
    }

    public boolean isBleConnected() {
        return isBleConnected;
    }

    /**
     * Connects to the device at address; callback hears connected() once its services are found,
     * or onError. Callbacks stay registered until removeBleConnectResultCallback.
     */
    public void connect(String address, IBleConnectResultCallback callback) {
        // A callback already in the list is not added a second time.
        if (callback != null && !mConnectResultCallbacks.contains(callback)) {
            mConnectResultCallbacks.add(callback);
        }
        BluetoothAdapter adapter = mBluetoothManager == null ? null : mBluetoothManager.getAdapter();
        // A null or empty address counts as not found. A malformed non-empty address makes
        // getRemoteDevice throw IllegalArgumentException instead.
        BluetoothDevice device = adapter == null || TextUtils.isEmpty(address) ? null : adapter.getRemoteDevice(address);
        if (device == null) {
            onConnectError(ErrorCode.ERROR_NOT_FOUND_BLE_DEVICE);
            return;
        }
        // Reset so the new link asks for its MTU again.
        isMtuReqSuc = false;
        // autoConnect false makes a direct attempt, and TRANSPORT_LE keeps the connection on LE.
        // Every event for this link arrives at mGattCallback.
        mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
        // BleCore needs this link so that its disconnect can close it.
        mBleCore.setBluetoothGatt(mBluetoothGatt);
        stopScan();
    }

    /**
     * Removes every registered callback, not only the caller's.
     */
    public void removeBleConnectResultCallback() {
        mConnectResultCallbacks.clear();
    }

    /**
     * Drops the queue, closes the connection and tells the connect callbacks (through BleCore).
     */
    public synchronized void disconnect() {
        // Cleared first, so requests made during teardown fail with ERROR_BLE_DISCONNECTED instead
        // of being queued.
        isBleConnected = false;
        clearStatus();
        // The field is cleared before BleCore closes the link; that order is what makes the later
        // state callback for this link skip disconnect().
        mBluetoothGatt = null;
        mBleCore.disconnect();
        mBleCore.setBluetoothGatt(null);
    }

    /**
     * Every registered callback is told, on whichever thread called this.
     */
    private void onConnectError(int errorCode) {
        for (IBleConnectResultCallback callback : mConnectResultCallbacks) {
            callback.onError(errorCode);
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            DebugLog.d(TAG, "onConnectionStateChange status=" + status + " state=" + newState);
            // Status is not checked here. Discovery results come back in onServicesDiscovered.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED && gatt == mBluetoothGatt) {
                // Dropped by the device; a disconnect() of our own has already let go of the gatt.
                disconnect();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(UUID.fromString(BleConstants.UUID_SERVICE));
            // closeGatt clears the field before closing, so no later state callback for this link
            // calls disconnect().
            if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
                closeGatt(gatt);
                onConnectError(ErrorCode.ERROR_DISCOVER_SERVICE);
                return;
            }
            mGattCharacterRead = service.getCharacteristic(UUID.fromString(BleConstants.UUID_CHARACTERISTIC_READ_FIFO));
            mGattCharacterWrite = service.getCharacteristic(UUID.fromString(BleConstants.UUID_CHARACTERISTIC_WRITE_FIFO));
            mGattCharacterAudio = service.getCharacteristic(UUID.fromString(BleConstants.UUID_CHARACTERISTIC_AUDIO));
            // All three characteristics are required; a pen missing any of them is treated as a
            // discovery failure.
            if (mGattCharacterRead == null || mGattCharacterWrite == null || mGattCharacterAudio == null) {
                closeGatt(gatt);
                onConnectError(ErrorCode.ERROR_DISCOVER_SERVICE);
                return;
            }
            // Set before notifications are enabled, so requests can be queued at once. The
            // data-stream callback hears onConnected before the connect callbacks do.
            isBleConnected = true;
            if (mBleDataStreamCallback != null) {
                mBleDataStreamCallback.onConnected();
            }
            // The read FIFO subscription comes first; its descriptor write is the one that
            // normally triggers the MTU request.
            enableNotify(mGattCharacterRead);
            // One GATT operation at a time: the audio subscription waits for the first to finish.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // enableNotify reads mBluetoothGatt when it runs, so after a disconnect within
                    // that second it does nothing.
                    enableNotify(mGattCharacterAudio);
                }
            }, 1000);
            // Connect callbacks run as soon as the first descriptor write is issued, without
            // waiting for it or for the MTU.
            for (IBleConnectResultCallback callback : mConnectResultCallbacks) {
                callback.connected();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Events are matched by reference against the characteristics saved at discovery;
            // events on any other characteristic are dropped.
            if (characteristic == mGattCharacterRead && mBleDataStreamCallback != null) {
                mBleDataStreamCallback.onCharacteristicRead(characteristic, status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (characteristic == mGattCharacterWrite && mBleDataStreamCallback != null) {
                mBleDataStreamCallback.onCharacteristicWrite(characteristic, status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // With no data-stream callback set, both reply and audio notifications are dropped.
            if (mBleDataStreamCallback == null) {
                return;
            }
            if (characteristic == mGattCharacterRead) {
                mBleDataStreamCallback.onCharacteristicChanged(characteristic);
            } else if (characteristic == mGattCharacterAudio) {
                mBleDataStreamCallback.onCharacteristicAudioNotify(characteristic);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (mBleDataStreamCallback != null) {
                mBleDataStreamCallback.onDescriptorWrite(descriptor, status);
            }
            // The MTU is requested from this callback, after a descriptor write has finished, so
            // it does not overlap that write. A failed write does not trigger it.
            if (status == BluetoothGatt.GATT_SUCCESS && !isMtuReqSuc) {
                // The device may grant a smaller MTU, and onMtuChanged reports the value it agreed
                // to.
                gatt.requestMtu(512);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            isMtuReqSuc = true;
            if (mBleDataStreamCallback != null) {
                // Hands on mtu − 5 as the payload size. For example, a granted 247 gives 242, and
                // a failed request falls back to 20.
                mBleDataStreamCallback.onMtuChanged(status == BluetoothGatt.GATT_SUCCESS ? mtu - 5 : 20);
            }
        }
    };

    /**
     * Shares the lock with disconnect. The field is cleared only if it still refers to this link,
     * so a newer connection is left alone.
     */
    private synchronized void closeGatt(BluetoothGatt gatt) {
        if (gatt == mBluetoothGatt) {
            mBluetoothGatt = null;
            mBleCore.setBluetoothGatt(null);
        }
        // close releases the client after disconnect; the link object cannot be reused afterwards.
        gatt.disconnect();
        gatt.close();
    }

    private void enableNotify(BluetoothGattCharacteristic characteristic) {
        // A local copy, so a concurrent disconnect that nulls the field cannot cause a crash
        // between the check and its use.
        BluetoothGatt gatt = mBluetoothGatt;
        if (gatt == null) {
            return;
        }
        // This only enables delivery on the phone. Writing the client configuration descriptor is
        // what tells the device to send.
        gatt.setCharacteristicNotification(characteristic, true);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(BleConstants.CLIENT_CHARACTERISTIC_CONFIGURATION));
        // Without that descriptor nothing is written, so no onDescriptorWrite arrives and this
        // characteristic does not trigger the MTU request.
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }
    }

    /**
     * These getters may return null before discovery, and also after a disconnect.
     */
    public BluetoothGatt getmBluetoothGatt() {
        return mBluetoothGatt;
    }

    public BluetoothGattCharacteristic getmGattCharacterRead() {
        return mGattCharacterRead;
    }

    public BluetoothGattCharacteristic getmGattCharacterWrite() {
        return mGattCharacterWrite;
    }

    public void setmBleDataStreamCallback(IBleDataStreamCallback callback) {
        mBleDataStreamCallback = callback;
    }

    /*------------------------------- request queue -------------------------------*/

    /**
     * Numbers run 1 to 0xfffe and start again; 0 marks device notifications and 0xffff file-list
     * chunks, so neither is issued here.
     */
    private synchronized int getOptNum() {
        int optNum = mOptNum.getAndIncrement();
        // When 0xfffe itself is handed out, the counter, now at 0xffff, is reset, so the next call
        // gets 1. The method is synchronized so the increment and the reset cannot be interleaved
        // by two threads.
        if (optNum >= 0xfffe) {
            mOptNum.set(1);
        }
        return optNum;
    }

    private void sendRequest(Map<String, Object> json, int optNum, IResponseResultCallback callback) {
        // The operation number is written into the packet and also kept on the RequestParam.
        json.put(BleConstants.KEY_OPTNUM, optNum);
        // If packing yields an empty string, addRequest reports ERROR_PARAM.
        RequestParam request = new RequestParam.Builder()
                .param(RequestDataPacket.getRequestData(json))
                .optNum(optNum)
                .callback(callback)
                .build();
        addRequest(request);
    }

    /**
     * Each command gets a new mutable map, because callers add their own keys.
     */
    private Map<String, Object> command(int opt) {
        Map<String, Object> json = new HashMap<>();
        json.put(BleConstants.KEY_OPT, opt);
        return json;
    }

    /**
     * Not connected reports ERROR_BLE_DISCONNECTED and an empty packet ERROR_PARAM, on the
     * caller's thread; otherwise the request is queued and the timeout restarts.
     */
    private synchronized void addRequest(RequestParam request) {
        IResponseResultCallback callback = request.getCallback();
        if (!isBleConnected) {
            if (callback != null) {
                callback.onError(ErrorCode.ERROR_BLE_DISCONNECTED);
            }
            return;
        }
        if (TextUtils.isEmpty(request.getParam())) {
            if (callback != null) {
                callback.onError(ErrorCode.ERROR_PARAM);
            }
            return;
        }
        // Queued while holding the lock shared with clearStatus, so a teardown cannot run halfway
        // through an enqueue.
        mBlockingQueue.offer(request);
        // Re-arms the single timeout, measured from this latest enqueue.
        mHandler.removeMessages(MSG_REQUEST_TIMEOUT);
        mHandler.sendEmptyMessageDelayed(MSG_REQUEST_TIMEOUT, REQUEST_TIMEOUT);
        // The worker is created lazily and reused until clearStatus drops it; the next request
        // then starts a fresh one.
        if (mRunnable == null) {
            mRunnable = new DataStreamRunnable(mDispatcher, mBlockingQueue, mRequestParamMap);
            mRunnableFuture = mExecutorService.submit(mRunnable);
        }
    }

    /**
     * Runs on the main thread. It drops partial results and tells the running worker; the queue
     * and the worker itself are kept.
     */
    private void requestTimeout() {
        mDispatcher.clearTmpResult();
        if (mRunnable != null) {
            mRunnable.overTime();
        }
    }

    /**
     * Called from disconnect; it leaves nothing queued or pending from the old link.
     */
    private synchronized void clearStatus() {
        mHandler.removeMessages(MSG_REQUEST_TIMEOUT);
        mBlockingQueue.clear();
        mDispatcher.clearTmpResult();
        if (mRunnable != null) {
            mRunnable.destroy();
            // The worker waits in take(); interrupting it lets the next runnable have the thread.
            mRunnableFuture.cancel(true);
            // Nulling it lets the next addRequest submit a new runnable to the same executor.
            mRunnable = null;
        }
    }

    /*------------------------------- commands -------------------------------*/

    public void setDeviceTime(IResponseResultCallback callback) {
        // The phone's local time. Calendar months are 0-based, so March, which is 2, is sent as 3.
        Calendar calendar = Calendar.getInstance();
        Map<String, Object> json = command(BleConstants.OPT_SET_SYSTEM_TIME);
        json.put(BleConstants.KEY_YEAR, calendar.get(Calendar.YEAR));
        json.put(BleConstants.KEY_MON, calendar.get(Calendar.MONTH) + 1);
        json.put(BleConstants.KEY_DAY, calendar.get(Calendar.DAY_OF_MONTH));
        json.put(BleConstants.KEY_HOUR, calendar.get(Calendar.HOUR_OF_DAY));
        json.put(BleConstants.KEY_MIN, calendar.get(Calendar.MINUTE));
        json.put(BleConstants.KEY_SEC, calendar.get(Calendar.SECOND));
        sendRequest(json, getOptNum(), callback);
    }

    public void getDeviceInfo(IResponseResultCallback callback) {
        sendRequest(command(BleConstants.OPT_GET_SYSTEM_INFO), getOptNum(), callback);
    }

    /**
     * The device answers in chunks, all under optNum 0xffff, until one has isLast 1.
     */
    public void getFileList(IResponseResultCallback callback) {
        // Uses the fixed file-list number instead of getOptNum, so the counter does not advance.
        sendRequest(command(BleConstants.OPT_GET_AUDIO_FILE_LIST), BleConstants.GET_FILE_LIST_OPT_NUM, callback);
    }

    public void getOneFileInfo(String fileName, IResponseResultCallback callback) {
        Map<String, Object> json = command(BleConstants.OPT_GET_FILE_INFO);
        json.put(BleConstants.KEY_FILENAME, fileName);
        sendRequest(json, getOptNum(), callback);
    }

    public void deleteFiles(List<String> fileNames, IResponseResultCallback callback) {
        Map<String, Object> json = command(BleConstants.OPT_DELETE_AUDIO_FILE);
        // The list goes into the map as it is; RequestDataPacket serialises it.
        json.put(BleConstants.KEY_LIST, fileNames);
        sendRequest(json, getOptNum(), callback);
    }

    public void reNameFile(String oldName, String newName, IResponseResultCallback callback) {
        Map<String, Object> json = command(BleConstants.OPT_RENAME_AUDIO_FILE);
        json.put(BleConstants.KEY_OLDNAME, oldName);
        json.put(BleConstants.KEY_NEWNAME, newName);
        sendRequest(json, getOptNum(), callback);
    }

    /**
     * Binds the pen to userId, or unbinds it (the "unbind" key is sent only then).
     */
    public void setDeviceBind(String userId, boolean isBind, IResponseResultCallback callback) {
        Map<String, Object> json = command(BleConstants.OPT_SET_SYSTEM_INFO);
        json.put(BleConstants.KEY_USERID, userId);
        // The audio type is always sent as the string "0".
        json.put(BleConstants.KEY_AUDTYPE, "0");
        if (!isBind) {
            json.put(BleConstants.KEY_UNBIND, BleConstants.UNBIND_DEVICE);
        }
        sendRequest(json, getOptNum(), callback);
    }

    /**
     * @param powerOffTime seconds of idle time before the pen switches itself off
     */
    public void setShutdownTime(int powerOffTime, IResponseResultCallback callback) {
        Map<String, Object> json = command(BleConstants.OPT_SET_SHUTDOWN_TIME);
        json.put(BleConstants.KEY_POWEROFFTIME, powerOffTime);
        sendRequest(json, getOptNum(), callback);
    }

    /**
     * Asks for a file from startChunk (and up to endChunk when above 0); its data arrives on the
     * file data notify callback. The operation number is told to the callback first.
     */
    public void getFile(String fileName, int uploadChunkSize, int startChunk, int endChunk, IFileGetCallback callback) {
        // The number is taken and reported before the connection is checked. When the pen is not
        // connected, onOptNumCallback still fires before onError.
        int optNum = getOptNum();
        if (callback != null) {
            callback.onOptNumCallback(optNum);
        }
        Map<String, Object> json = command(BleConstants.OPT_START_FILE_UPLOAD_AUDIO);
        json.put(BleConstants.KEY_FILENAME, fileName);
        json.put(BleConstants.KEY_UPLOAD_CHUNK_SIZE, uploadChunkSize);
        json.put(BleConstants.KEY_START_CHUNK, startChunk);
        // An endChunk of 0 or below leaves the key out of the request.
        if (endChunk > 0) {
            json.put(BleConstants.KEY_END_CHUNK, endChunk);
        }
        sendRequest(json, optNum, callback);
    }

    /*------------------------------- listeners -------------------------------*/

    public void setFileDataNotifyCallback(IFileDataNotifyCallback callback) {
        mDispatcher.setFileDataNotifyCallback(callback);
    }

    /**
     * This calls the dispatcher's add method, so each listener passed in is added rather than
     * replacing an earlier one.
     */
    public void setRecordNotifyListener(IRecordStateChangeListener listener) {
        mDispatcher.addRecordNotifyListener(listener);
    }

    public void setDevicePowerOffListener(IDevicePowerOffListener listener) {
        mDispatcher.setDevicePowerOffListener(listener);
    }

    public void setLowBatteryListener(ILowBatteryListener listener) {
        mDispatcher.setLowBatteryListener(listener);
    }
}
