/*
 * Serializes GATT operations for one device on a single worker thread. Each public operation wraps
 * its arguments in a request, addNewRequest appends it to a bounded queue and posts a delayed
 * MSG_SCHEDULE_NEXT, and handleMessage starts the oldest request only when none is in flight. On
 * completion a request calls mBleRequestListener, which frees the slot and posts the next
 * schedule, so requests run one at a time in arrival order. connect must come first because it
 * creates the core every later request is bound to. Core notifications, connection changes and
 * adapter on/off broadcasts fan out to registered listeners.
 */
package com.iflytek.icasekit.ble.connect;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;

import com.iflytek.icasekit.ICaseKitLog;
import com.iflytek.icasekit.ble.connect.request.BleConnectRequest;
import com.iflytek.icasekit.ble.connect.request.BleIndicateRequest;
import com.iflytek.icasekit.ble.connect.request.BleMtuRequest;
import com.iflytek.icasekit.ble.connect.request.BleNotifyRequest;
import com.iflytek.icasekit.ble.connect.request.BleReadDescriptorRequest;
import com.iflytek.icasekit.ble.connect.request.BleReadRequest;
import com.iflytek.icasekit.ble.connect.request.BleReadRssiRequest;
import com.iflytek.icasekit.ble.connect.request.BleRefreshCacheRequest;
import com.iflytek.icasekit.ble.connect.request.BleRequest;
import com.iflytek.icasekit.ble.connect.request.BleUnnotifyRequest;
import com.iflytek.icasekit.ble.connect.request.BleWriteDescriptorRequest;
import com.iflytek.icasekit.ble.connect.request.BleWriteNoRspRequest;
import com.iflytek.icasekit.ble.connect.request.BleWriteRequest;
import com.iflytek.icasekit.ble.connect.request.IBleRequestListener;
import com.iflytek.icasekit.ble.connect.response.IBleConnectListener;
import com.iflytek.icasekit.ble.connect.response.IBleGeneralResponse;
import com.iflytek.icasekit.ble.connect.response.IBleNotifyListener;
import com.iflytek.icasekit.utils.BluetoothUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

public class BleConnectManager implements Handler.Callback {

    private static final String TAG = BleConnectManager.class.getSimpleName();

    private HandlerThread mWorkerThread;
    private Handler mWorkerHandle;

    private static final int MSG_SCHEDULE_NEXT = 17;

    /**
     * Milliseconds between a queue change or completion and the next scheduling attempt; atomic so
     * setScheduleDelay can change it from any thread.
     */
    private AtomicInteger mScheduleDelay = new AtomicInteger(10);

    /**
     * Limits waiting requests only; the running one has already been removed from mBleWorkList and
     * is not counted.
     */
    private static final int MAX_REQUEST_COUNT = 100;

    /**
     * A plain LinkedList, touched only inside methods or blocks synchronized on this manager.
     */
    private List<BleRequest> mBleWorkList;
    private BleRequest mCurrentRequest;

    /**
     * Given to every request's process call; a completion for anything but the request in flight
     * throws IllegalStateException, otherwise the slot is cleared.
     */
    private final IBleRequestListener mBleRequestListener = new IBleRequestListener() {
        @Override
        public void onRequestCompleted(BleRequest request) {
            synchronized (BleConnectManager.this) {
                if (request != mCurrentRequest) {
                    throw new IllegalStateException("request not match");
                }
                mCurrentRequest = null;
            }

            // Posted through the handler after releasing the lock, so the next request starts on
            // the worker thread after the delay rather than inside the finishing request's
            // callback.
            scheduleNextRequest(mScheduleDelay.get());
        }
    };

    /**
     * Receives every notification from the core and forwards it only to listeners registered for
     * that exact service and characteristic pair; data for a key with no entry is dropped.
     */
    private final IBleNotifyListener mBleNotifyListener = new IBleNotifyListener() {

        @Override
        public void onNotify(UUID serviceUUID, UUID characteristicUUID, byte[] data) {
            String key = generateCharacterKey(serviceUUID, characteristicUUID);
            Set<IBleNotifyListener> set = notifyListeners.get(key);
            if (set != null) {
                ICaseKitLog.d("mBleNotifyListener key: " + key + ",set size: " + set.size() + ",--->" + set);
                for (IBleNotifyListener listener : set) {
                    listener.onNotify(serviceUUID, characteristicUUID, data);
                }
            }

        }
    };

    /**
     * Only connect or disconnect changes from the core are forwarded here; adapter on/off reaches
     * listeners through mBleStateReceiver instead, so onBleStatusChanged is empty.
     */
    private final IBleConnectListener mBleConnectListener = new IBleConnectListener() {
        @Override
        public void onBleStatusChanged(boolean on) {

        }

        @Override
        public void onConnectStatusChanged(boolean connected) {
            // CopyOnWriteArrayList iterates over a snapshot, so listeners may register or
            // unregister during dispatch without ConcurrentModificationException.
            for (IBleConnectListener listener : bleConnectListeners) {
                if (listener != null) {
                    listener.onConnectStatusChanged(connected);
                }
            }
        }
    };

    /**
     * Null until the first connect and again after disconnect; checkRuntimeParam relies on that to
     * reject operations without a connection.
     */
    private BleConnectCore mBleConnectCore;

    /**
     * Keyed by generateCharacterKey; each value is a CopyOnWriteArraySet, so dispatch can run
     * while the set changes.
     */
    private Map<String, Set<IBleNotifyListener>> notifyListeners;
    private List<IBleConnectListener> bleConnectListeners;


    /**
     * Starts the worker thread whose looper runs scheduling messages and is handed to the core,
     * and listens for adapter state broadcasts for the singleton's whole lifetime.
     */
    private BleConnectManager() {
        if (mWorkerThread == null) {
            mWorkerThread = new HandlerThread(TAG);
            mWorkerThread.start();
        }
        // This class is the callback, so MSG_SCHEDULE_NEXT is handled in handleMessage on the
        // worker thread.
        mWorkerHandle = new Handler(mWorkerThread.getLooper(), this);
        mBleWorkList = new LinkedList<>();
        notifyListeners = new ConcurrentHashMap<>();
        bleConnectListeners = new CopyOnWriteArrayList<>();


        BluetoothUtil.registerReceiver(mBleStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    private BroadcastReceiver mBleStateReceiver = new BroadcastReceiver() {
        // Used only for the log line; any value outside the four adapter constants prints
        // "unknown".
        private String getStateString(final int state) {
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    return "state_off";
                case BluetoothAdapter.STATE_ON:
                    return "state_on";
                case BluetoothAdapter.STATE_TURNING_ON:
                    return "state_turning_on";
                case BluetoothAdapter.STATE_TURNING_OFF:
                    return "state_turning_off";
            }
            return "unknown";
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            // Missing extras default to 0, which matches no case below, so such broadcasts are
            // only logged.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
            final int oldState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, 0);
            ICaseKitLog.v(String.format("state changed: %s -> %s", getStateString(oldState), getStateString(state)));
            // Only the settled ON and OFF states reach listeners; the TURNING_ON and TURNING_OFF
            // steps are ignored.
            switch (state) {
                case BluetoothAdapter.STATE_ON:
                    for (IBleConnectListener listener : bleConnectListeners) {
                        if (listener != null) {
                            listener.onBleStatusChanged(true);
                        }
                    }
                    break;
                case BluetoothAdapter.STATE_OFF:
                    for (IBleConnectListener listener : bleConnectListeners) {
                        if (listener != null) {
                            listener.onBleStatusChanged(false);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs on the worker thread. It returns at once while a request is in flight, otherwise pops
     * the oldest queued one and starts it; with an empty queue the manager stays idle until the
     * next addNewRequest.
     */
    private synchronized void scheduleNextRequest() {
        if (null != mCurrentRequest) {
            return;
        }
        if (mBleWorkList.size() > 0) {
            mCurrentRequest = mBleWorkList.remove(0);
            mCurrentRequest.process(mBleRequestListener);
        }
    }

    /**
     * Every call posts its own message, so several can be pending; surplus ones do nothing because
     * the unlocked overload returns while a request runs.
     */
    private void scheduleNextRequest(long delay) {
        mWorkerHandle.sendEmptyMessageDelayed(MSG_SCHEDULE_NEXT, delay);
    }

    /**
     * Guards every operation except connect, which is the only method that creates the core.
     */
    private void checkRuntimeParam() {
        if (mBleConnectCore == null) {
            throw new IllegalStateException("mBleConnectCore is null, need connect first");
        }
    }

    /**
     * Joins the two UUID strings with an underscore, so one characteristic UUID under two
     * different services gives two distinct keys.
     */
    private String generateCharacterKey(UUID serviceUUID, UUID characteristicUUID) {
        return String.format("%s_%s", serviceUUID, characteristicUUID);
    }

    /**
     * Listeners are kept in a set per characteristic, so registering the same listener twice
     * delivers each notification once.
     */
    public synchronized void registerNotifyListener(UUID serviceUUID, UUID characteristicUUID, IBleNotifyListener listener) {

        String key = generateCharacterKey(serviceUUID, characteristicUUID);
        Set<IBleNotifyListener> set = notifyListeners.get(key);
        ICaseKitLog.d("registerNotifyListener key: " + key);
        // Created lazily under the method lock, so two first registrations for one key cannot each
        // create a set and lose one.
        if (set == null) {
            set = new CopyOnWriteArraySet<>();
            notifyListeners.put(key, set);
        }
        set.add(listener);
    }

    /**
     * Drops every listener for that pair at once; there is no way to remove a single one.
     */
    public synchronized void unregisterNotifyListener(UUID serviceUUID, UUID characteristicUUID) {
        if (notifyListeners != null) {
            String key = generateCharacterKey(serviceUUID, characteristicUUID);
            notifyListeners.remove(key);
        }
    }

    /**
     * The list allows duplicates: a listener added twice is called twice per event, and each
     * unregister removes one occurrence.
     */
    public void registerBleConnectListener(IBleConnectListener listener) {
        bleConnectListeners.add(listener);
    }

    public void unregisterBleConnectListener(IBleConnectListener listener) {
        bleConnectListeners.remove(listener);
    }

    /**
     * Holder idiom: the JVM builds the instance, starting the worker thread and receiver, on the
     * first getInstance call.
     */
    private static class BleConnectManagerHolder {
        private static BleConnectManager instance = new BleConnectManager();
    }

    public static BleConnectManager getInstance() {
        return BleConnectManagerHolder.instance;
    }

    /**
     * Runs on the caller's thread. A full queue answers the request with -8 at once and never runs
     * it; otherwise the request is bound to the core present now. A schedule message is posted
     * either way.
     */
    private synchronized void addNewRequest(BleRequest request) {
        if (mBleWorkList.size() >= MAX_REQUEST_COUNT) {
            // queue full
            request.onResponse(-8);
        } else {
            request.setBleConnectCore(mBleConnectCore);
            mBleWorkList.add(request);
        }
        scheduleNextRequest(mScheduleDelay.get());
    }

    /**
     * An existing core is reused, so the address of a later connect is ignored until disconnect
     * clears the core.
     */
    public void connect(String address, BleConnectOption options, IBleGeneralResponse bleResponse) {

        if (mBleConnectCore == null) {
            mBleConnectCore = new BleConnectCore(address, mWorkerHandle.getLooper());
            mBleConnectCore.setBleNotifyListener(mBleNotifyListener);
            mBleConnectCore.setBleConnectListener(mBleConnectListener);
        }
        // The connect itself is queued like any operation and waits behind requests already
        // queued.
        BleConnectRequest request = new BleConnectRequest(options, bleResponse);
        addNewRequest(request);
    }

    /**
     * 移除在列队中的
     * 取消已经执行了的请求
     */
    public synchronized void disconnect() {

        if (mCurrentRequest != null) {
            mCurrentRequest.cancel();
            mCurrentRequest = null;
        }

        for (BleRequest request : mBleWorkList) {
            request.cancel();
        }
        mBleWorkList.clear();

        if (mBleConnectCore != null) {
            mBleConnectCore.closeGatt();
            mBleConnectCore = null;
        }
    }

    public void refreshCache(IBleGeneralResponse bleResponse) {
        checkRuntimeParam();
        BleRefreshCacheRequest request = new BleRefreshCacheRequest(bleResponse);
        addNewRequest(request);
    }

    public void readDescriptor(UUID serviceUUID, UUID characteristicUUID, UUID descriptorID, IBleGeneralResponse bleResponse) {
        checkRuntimeParam();
        BleReadDescriptorRequest request = new BleReadDescriptorRequest(serviceUUID, characteristicUUID, descriptorID, bleResponse);
        addNewRequest(request);
    }

    public void writeDescriptor(UUID serviceUUID, UUID characteristicUUID, UUID descriptorID, byte[] value, IBleGeneralResponse bleResponse) {
        checkRuntimeParam();
        BleWriteDescriptorRequest request = new BleWriteDescriptorRequest(serviceUUID, characteristicUUID, descriptorID, value, bleResponse);
        addNewRequest(request);
    }

    public void read(UUID serviceUUID, UUID characteristicUUID, IBleGeneralResponse bleResponse) {
        checkRuntimeParam();
        BleReadRequest request = new BleReadRequest(serviceUUID, characteristicUUID, bleResponse);
        addNewRequest(request);
    }

    /**
     * @param value write(servicesUUID,characteristicsUUID, "FF FF".getBytes())
     */
    public void write(UUID serviceUUID, UUID characteristicUUID, byte[] value, IBleGeneralResponse bleResponse) {
        checkRuntimeParam();
        BleWriteRequest request = new BleWriteRequest(serviceUUID, characteristicUUID, value, bleResponse);
        addNewRequest(request);
    }

    public void writeNoRsp(UUID serviceUUID, UUID characteristicUUID, byte[] value, IBleGeneralResponse bleResponse) {
        checkRuntimeParam();
        BleWriteNoRspRequest request = new BleWriteNoRspRequest(serviceUUID, characteristicUUID, value, bleResponse);
        addNewRequest(request);
    }

    public void notify(UUID serviceUUID, UUID characteristicUUID, IBleGeneralResponse bleResponse) {
        checkRuntimeParam();
        BleNotifyRequest request = new BleNotifyRequest(serviceUUID, characteristicUUID, bleResponse);
        addNewRequest(request);
    }

    public void unnotify(UUID serviceUUID, UUID characteristicUUID, IBleGeneralResponse bleResponse) {
        checkRuntimeParam();
        BleUnnotifyRequest request = new BleUnnotifyRequest(serviceUUID, characteristicUUID, bleResponse);
        addNewRequest(request);
    }

    public void indicate(UUID serviceUUID, UUID characteristicUUID, IBleGeneralResponse bleResponse) {
        checkRuntimeParam();
        BleIndicateRequest request = new BleIndicateRequest(serviceUUID, characteristicUUID, bleResponse);
        addNewRequest(request);
    }

    public void unindicate(UUID serviceUUID, UUID characteristicUUID, IBleGeneralResponse bleResponse) {
        checkRuntimeParam();
        BleUnnotifyRequest request = new BleUnnotifyRequest(serviceUUID, characteristicUUID, bleResponse);
        addNewRequest(request);
    }

    public void readRemoteRssi(IBleGeneralResponse bleResponse) {
        checkRuntimeParam();
        BleReadRssiRequest request = new BleReadRssiRequest(bleResponse);
        addNewRequest(request);
    }

    public void requestMtu(int mtu, IBleGeneralResponse bleResponse) {
        checkRuntimeParam();
        BleMtuRequest request = new BleMtuRequest(mtu, bleResponse);
        addNewRequest(request);
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what) {
            case MSG_SCHEDULE_NEXT:
                scheduleNextRequest();
                break;
        }
        return true;
    }

    /**
     * Applies to schedules posted from now on; messages already posted keep their old delay.
     */
    public void setScheduleDelay(int delay) {
        mScheduleDelay.set(delay);
    }
}
