/*
 * Keeps one process-wide Bluetooth LE session. It scans for devices that have a name, opens a GATT
 * connection to one address, finds the data, audio and OTA characteristics, turns on their
 * notifications and sends incoming bytes to two stream callbacks. init must run before scanning or
 * connecting, because both read the context and manager that init stores. Control runs from
 * connect into the GATT callback: a connected state starts service discovery, discovery fills the
 * characteristic fields and tells the connect listeners, the first successful descriptor write
 * asks for a larger MTU, and onMtuChanged reports the usable size. On a disconnect, the status
 * decides whether to reconnect at once, arm a delayed retry or stop.
 */
package com.sdk.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.sdk.common.consts.BleConstants;
import com.sdk.common.consts.ErrorCode;
import com.sdk.common.util.BleLog;
import com.sdk.interfaceview.ConnectResultCallback;
import com.sdk.interfaceview.DataStreamCallback;
import com.sdk.interfaceview.ScanResultListener;
import com.sdk.queue.BleReqQueue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * ble扫描和连接工具类
 */

public class BleHelpUtils {

    private static String TAG = BleHelpUtils.class.getSimpleName();
    /**
     * Set by init and dereferenced by checkBleApplied, checkPermission and connect, so init has to
     * run before any scan or connect.
     */
    private Context mContext;

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;

    private BluetoothGatt mBluetoothGatt;

    /**
     * Starts false, so the first connect() never arms the 3 s retry. The disconnect branches of
     * mGattCallback set it true, and no code here sets it back to false.
     */
    private boolean isConnectIng;   // 尝试进行超时重连, 3s后进行一次重连
    /**
     * connect() clears it and every onConnectionStateChange sets it, whatever the new state. The
     * delayed retry reconnects only if it is still false after 3 s.
     */
    private boolean isConnect;      // 设置保存一个连接状态标识,  保证Handler在超时时刻可以进行标记
    /**
     * Address of the last device that reached STATE_CONNECTED.
     */
    private String bleAddress = "";

    /**
     * Holds 19 after a disconnect with status 19. While it holds 19, every later disconnect is
     * closed without a reconnect, until a new STATE_CONNECTED resets it to 0.
     */
    private int preOnConnectionStatus = 0;
    /**
     * Each distinct callback ever passed to connect(). Every entry gets connect() on success or
     * onError on failure, so entries from earlier calls keep receiving results.
     */
    private List<ConnectResultCallback> connectResultCallbacks = new ArrayList<>();

    /**
     * Reset on each STATE_CONNECTED and set by onMtuChanged. Only descriptor writes that succeed
     * before the first MTU answer trigger an MTU request.
     */
    private boolean isMtuReqSuc;//为防止 onDescriptorWrite 方法反复读写特征造 成 mMtuSize 反复设置failed
    /**
     * Set only once startScan reaches the scanner call, so stopScan calls the platform only when a
     * scan was started.
     */
    private boolean isScaning ;          //是否正在扫描
    /**
     * True only after discovery found all three main characteristics. disconnect() clears it,
     * which also ends the descriptor retry loops.
     */
    private boolean isBleConnected = false; //是否连接

    /**
     * Value reported to the stream callbacks: 20 by default, then mtu - 5 after a successful
     * exchange, or 20 again after a failed one.
     */
    private int mMtuSize = 20; //当前通讯采取的MTU

    /**
     * Copy-on-write, so the scan callbacks iterate over a snapshot even if startScan adds a
     * listener during delivery.
     */
    private CopyOnWriteArrayList<ScanResultListener> mScanResultListeners;
    /**
     * One worker thread, so the audio and OTA descriptor tasks run one after another in the order
     * they are submitted.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    /**
     * Built in the constructor on the thread that first calls getInstance, so that thread needs a
     * Looper. The connect retry and the delayed audio subscription run on it.
     */
    private Handler mHandler;

    /**
     * Main service channel. Notifications on the read characteristic go to streamCallback; the
     * write characteristic is only handed out through its getter.
     */
    private BluetoothGattCharacteristic mGattCharacterRead, mGattCharacterWrite;  //  数据接收  写
    private BluetoothGattCharacteristic mGattCharacterAudio;                      //  音频通知
    /**
     * OTA service channel. Its notifications, reads and write results go to
     * mOTADataStreamCallback.
     */
    private BluetoothGattCharacteristic mOTAGattCharacterRead, mOTAGattCharacterWrite;  //OTA  通道   读   写
    /**
     * 数据流传输回调
     */
    private DataStreamCallback streamCallback;
    /**
     * Receives the OTA events for connect, read, change, write and MTU. Every use of it in this
     * class is null-checked.
     */
    private DataStreamCallback mOTADataStreamCallback;

    /**
     * 连接结果回调
     */
    private ConnectResultCallback mCallback;

    /**
     * Private: the only instance is the one built by SingInstance.
     */
    private BleHelpUtils() {
        mHandler = new Handler();

        mScanResultListeners = new CopyOnWriteArrayList<>();
    }

    /**
     * The holder class loads on the first call, so the class loader builds the instance lazily and
     * only once.
     */
    public static BleHelpUtils getInstance() {
        return BleHelpUtils.SingInstance.instance;
    }

    private static class SingInstance {
        private static BleHelpUtils instance = new BleHelpUtils();
    }

    /**
     * Stores the context and fetches the adapter. If the manager is null the adapter stays null,
     * and connect() fetches both again.
     */
    public void init(Context context) {
        mContext = context;
        mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        if (mBluetoothManager != null) {
            mBluetoothAdapter = mBluetoothManager.getAdapter();
        }
    }


    /**
     * Returns 1 when BLE is unavailable (no LE feature, no manager or no adapter), 2 when the
     * adapter exists but is off, and 3 when it is on. As a side effect it also refreshes
     * mBluetoothAdapter.
     */
    private int checkBleApplied(BluetoothManager manager) {
        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return 1;
        }
        if (manager == null) {
            return 1;
        }
        mBluetoothAdapter = manager.getAdapter();
        if (mBluetoothAdapter == null) {
            return 1;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            return 2;
        }
        BleLog.d(TAG, "ble opened");
        return 3;

    }

    /**
     * Maps 1 to ERROR_BLUETOOTH_NOTSUPPORT and 2 to ERROR_BLUETOOTH_UNOPEN. Any other value, 3
     * included, gives ERROR_OTHER.
     */
    private int getErrorCode(int em) {
        int errorCode = ErrorCode.ERROR_OTHER;
        switch (em) {
            case 1:
                errorCode = ErrorCode.ERROR_BLUETOOTH_NOTSUPPORT;
                break;
            case 2:
                errorCode = ErrorCode.ERROR_BLUETOOTH_UNOPEN;
                break;
        }
        return errorCode;
    }

    /**
     * Before API 23 permissions are granted at install time, so it returns true. From API 23 on it
     * asks the context at runtime.
     */
    private boolean checkPermission(String Permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            int result = mContext.checkSelfPermission(Permission);
            return result == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * The listener is registered before any check, so it stays registered and gets results from
     * later scans even when this start fails. A null listener is only logged.
     */
    public void startScan(ScanResultListener scanResultListener) {
        if (null != scanResultListener) {
            if (!mScanResultListeners.contains(scanResultListener)) {
                mScanResultListeners.add(scanResultListener);
            }
        } else {
            BleLog.e(TAG, "listener is null");
            return;
        }
        if (!checkPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)) {//如果没有粗略定位的权限
            scanResultListener.onError(ErrorCode.ERROR_NO_LOCATION_PERMISSION);
            return;
        }
        int status = checkBleApplied(mBluetoothManager);
        // Status 2 asks the adapter to turn on but starts no scan and sends no error. startScan
        // has to be called again once the adapter is on.
        if (2 == status) {
            mBluetoothAdapter.enable();
        } else if (3 == status) {       //蓝牙已开启,可以开始扫描
            BleLog.d(TAG, "start scan");
            if (null != mBluetoothAdapter) {
                // Set before the scanner call so that stopScan will try to stop it.
                isScaning = true;
                // API 21 and up use BluetoothLeScanner; older releases use the adapter's legacy LE
                // scan. Both callbacks apply the same name filter.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    BluetoothLeScanner mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                    mBluetoothLeScanner.startScan(mScanCallback);
                } else {
                    mBluetoothAdapter.startLeScan(mLeScanCallback);
                }
            }
        } else {
            // Only status 1 reaches this branch, because 2 and 3 are handled above, so the
            // listener gets ERROR_BLUETOOTH_NOTSUPPORT.
            stopScan();//停止扫描
            scanResultListener.onError(getErrorCode(status));
        }
    }

    /**
     * Does nothing unless a scan was started. connect() calls it after issuing the GATT
     * connection.
     */
    public void stopScan() {
        BleLog.e(TAG, "stop scan=" + isScaning);
        if (isScaning && mBluetoothAdapter != null) {
            BleLog.e(TAG, "stop scan");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // getBluetoothLeScanner returns null when Bluetooth is off, hence the check before
                // stopping.
                if (mBluetoothAdapter.getBluetoothLeScanner() != null) {
                    mBluetoothAdapter.getBluetoothLeScanner().stopScan(mScanCallback);
                }
            } else {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }
            isScaning = false;
        }
    }

    /**
     * Sends each device with a non-empty name to every listener. No de-duplication is done, so a
     * device reported many times reaches the listeners many times.
     */
    private ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            if (device != null && !TextUtils.isEmpty(device.getName())) {
                if (!mScanResultListeners.isEmpty()) {  //过滤掉空名字的设备
                    for (ScanResultListener scanResultListener : mScanResultListeners) {
                        if(scanResultListener!=null){
                            scanResultListener.onResult(device);
                        }
                    }
                }
            }
        }
    };

    /**
     * Legacy scan path with the same filter and fan-out as mScanCallback. The rssi and the scan
     * record are not passed on.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (device != null && !TextUtils.isEmpty(device.getName())) {
                if (!mScanResultListeners.isEmpty()) {
                    for (ScanResultListener scanResultListener : mScanResultListeners) {
                        if(scanResultListener!=null){
                            scanResultListener.onResult(device);
                        }
                    }
                }
            }
        }
    };

    /**
     * Stores the callback as mCallback, which the status-133 reconnect reuses, and adds it to the
     * broadcast list. Returning true only means connectGatt was issued; success arrives later
     * through onBleConnectSuc, after discovery.
     */
    public boolean connect(final String address, ConnectResultCallback connectResultCallback) {
        mCallback = connectResultCallback;
        BleLog.i(TAG, "请求连接设备 ： " + address);
        if (!connectResultCallbacks.contains(connectResultCallback)) {
            connectResultCallbacks.add(connectResultCallback);
        }
        // Fetches the manager again if init left it null. This still needs the context stored by
        // init.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) mContext
                    .getSystemService(Context.BLUETOOTH_SERVICE);
        }
        // A missing adapter is fetched again from the manager before the device lookup.
        if (mBluetoothAdapter == null || address == null) {
            BleLog.e(TAG, "BluetoothAdapter not initialized or unspecified address.");
            mBluetoothAdapter = mBluetoothManager.getAdapter();
        }

        // getRemoteDevice builds a device object from the address without needing a scan result.
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            BleLog.e(TAG, "Device not found.  Unable to connect.");
            disServicesFailed(ErrorCode.ERROR_NOT_FOUND_BLE_DEVICE);
            return false;
        }
        // Cleared just before connecting, so the 3 s check can tell whether any state callback has
        // arrived since.
        isConnect = false;
        // With autoConnect false the connection is direct. From API 23 the transport is forced to
        // LE; older releases use the overload without a transport.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
        } else {
            mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
        }

        // Asks for the high-priority connection parameters on the new gatt.
        mBluetoothGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);

        // Only true after an earlier disconnect, so a first connect has no watchdog and every
        // later one gets a 3000 ms one.
        if (isConnectIng) {
            // 3s内未收到连接状态回调则重新发起连接
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Any state callback sets isConnect, so this fires only when none arrived
                    // within 3000 ms. It then closes the pending gatt and opens a fresh one to the
                    // same device with the same callback.
                    if (!isConnect) {
                        BleLog.e(TAG, "ReTrying to create a new connection. !!!");

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            if (mBluetoothGatt != null) {
                                mBluetoothGatt.close();
                            }
                            mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
                        } else {
                            if (mBluetoothGatt != null) {
                                mBluetoothGatt.close();
                            }
                            mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
                        }
                        mBluetoothGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                    }
                }
            }, 3000);
        }
        // Scanning stops once the connection request has been issued.
        stopScan();
        return true;
    }

    /**
     * Sends the error code to every registered connect callback.
     */
    private void disServicesFailed(int errorNum) {
        if (!connectResultCallbacks.isEmpty()) {
            for (ConnectResultCallback connectResultCallback : connectResultCallbacks) {
                connectResultCallback.onError(errorNum);
            }
        }
    }

    /**
     * Called only from onServicesDiscovered once all three main characteristics exist. A connect()
     * notice therefore means the data channel is ready, not merely that the link is up.
     */
    private void onBleConnectSuc() {
        if (!connectResultCallbacks.isEmpty()) {
            for (ConnectResultCallback connectResultCallback : connectResultCallbacks) {
                connectResultCallback.connect();
            }

        }
    }

    /**
     * Synchronized so that user calls and calls from the GATT callback run one at a time. Clearing
     * isBleConnected first ends any descriptor retry loop. It then resets the request queue
     * status, disconnects and closes the gatt, but leaves mBluetoothGatt pointing at the closed
     * object.
     */
    public synchronized void disconnect() {
        isBleConnected = false;
        BleLog.d(TAG, "disconnect");
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            BleLog.e(TAG, "BluetoothAdapter not initialized");
            return;
        }
        try {
            // The request queue is reset before the link is taken down.
            BleReqQueue.getInstance().clearStatus();
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            BleLog.e(TAG, "断开蓝牙连接scan");
        } catch (Exception e) {
            BleLog.e(TAG, "disconnect fail");
        }
    }

    /**
     * Android calls these methods on a Bluetooth thread, not on the main thread. Together they
     * drive the connect, discover, subscribe and MTU sequence.
     */
    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Set on every state change, which disarms the pending 3 s retry.
            isConnect = true;
            BleLog.e(TAG, "-------- onConnectionStateChange: thread " + Thread.currentThread() + " status=== " + status + " ====" + newState);
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED: {
                    // A new connection clears the status-19 block and allows a new MTU request.
                    preOnConnectionStatus = 0;
                    isMtuReqSuc = false;

                    // The result arrives in onServicesDiscovered. The boolean only says whether
                    // discovery started.
                    boolean discoverStarted = gatt.discoverServices();

                    // Keeps the last connected address.
                    bleAddress = gatt.getDevice().getAddress();
                    BleLog.e(TAG, "Connected to GATT server.");
                    BleLog.e(TAG, "Attempting to start service discovery:" + discoverStarted);
                    break;
                }
                case BluetoothProfile.STATE_DISCONNECTED: {
                    // Status 19 closes the link and is remembered, so later disconnects also end
                    // without a reconnect.
                    if (status == 19) {
                        preOnConnectionStatus = 19;
                        disconnect();
                        BleLog.e("=========", "不再进行重连");
                        return;
                    }
                    // A disconnect that follows a status-19 one is also closed without a retry.
                    // Only STATE_CONNECTED clears the mark.
                    if (preOnConnectionStatus == 19) {
                        BleLog.e("=========", "不再进行重连22");
                        disconnect();
                        return;
                    }
                    // On status 133 the failed gatt is closed and connect() is called again for
                    // the failed gatt's device address with the latest callback. Because isConnectIng is
                    // set, that call also arms the 3 s retry.
                    if (status == 133) {
                        isConnectIng = true;
                        String msg = "Cannot connect device with error status: " + status + " === "+newState;
                        BleLog.e("蓝牙释放所有资源1","蓝牙释放所有资源1");
                        gatt.close();
                        BleLog.e(TAG, msg);
                        connect(gatt.getDevice().getAddress(), mCallback);
                        return;
                    }
                    BleLog.e("=========", "不再进行重连33");
                    // Any other disconnect reason ends here. isConnectIng stays true, so the next
                    // connect() arms the 3 s retry. The failed gatt is closed, and clearing
                    // mBluetoothGatt first makes disconnect() only reset isBleConnected and return.
                    isConnectIng = true;
                    gatt.close();
                    mBluetoothGatt = null;
                    disconnect();
                    break;
                }
            }
        }

        // A non-success status is ignored, so the connect callbacks get neither connect() nor
        // onError for it.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BleLog.e("蓝牙", "ACTION_GATT_SERVICES_DISCOVERED");

                // Both services are looked up, and each is handled on its own; either may be
                // absent.
                BluetoothGattService gattService = gatt.getService(UUID.fromString(BleConstants.UUID_SERVICE));
                BluetoothGattService OtaGattService = gatt.getService(UUID.fromString(BleConstants.UUID_OTA_SERVICE));

                if (gattService != null) {
                    BleLog.d(TAG, "onServicesDiscovered get Service suc");
                    mGattCharacterRead = gattService.getCharacteristic(UUID.fromString(BleConstants.UUID_CHARACTERISTIC_READ_FIFO));
                    mGattCharacterWrite = gattService.getCharacteristic(UUID.fromString(BleConstants.UUID_CHARACTERISTIC_WRITE_FIFO));
                    mGattCharacterAudio = gattService.getCharacteristic(UUID.fromString(BleConstants.UUID_CHARACTERISTIC_AUDIO));
                    // If any of the three is missing, the link stays up but isBleConnected stays
                    // false and no callback is told.
                    if (mGattCharacterRead == null || mGattCharacterWrite == null || mGattCharacterAudio == null) {
                        BleLog.e(TAG, "get charcter error");
                    } else {
                        isBleConnected = true;
                        if (null != streamCallback) {
                            streamCallback.onConnected();
                        }
                        // The read channel's descriptor is written now; its successful
                        // onDescriptorWrite then triggers the MTU request.
                        enableNotify();//开启配置中mGattCharacterRead 特征的Notify权限

                        // Delayed 1000 ms so it does not overlap the descriptor write and MTU
                        // exchange just started, since the GATT client handles one request at a
                        // time.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                enableAudioNotify();///开启配置中mGattCharacterAudio 特征的Notify权限
                            }
                        }, 1000);

                        // Connect listeners are told only here, after the read subscription has
                        // been written and the audio one scheduled.
                        onBleConnectSuc();
                    }
                }

                // Only the OTA fields are filled and the OTA callback told here; OTA notifications
                // are turned on later by enableOta.
                if (OtaGattService != null) {
                    BleLog.d(TAG, "onServicesDiscovered get OTA Service suc");
                    mOTAGattCharacterRead = OtaGattService.getCharacteristic(UUID.fromString(BleConstants.UUID_OTA_CHARACTERISTIC_READ_FIFO));
                    mOTAGattCharacterWrite = OtaGattService.getCharacteristic(UUID.fromString(BleConstants.UUID_OTA_CHARACTERISTIC_WRITE_FIFO));
                    if (mOTAGattCharacterRead == null || mOTAGattCharacterWrite == null) {
                        BleLog.e(TAG, "get charcter error");
                    } else {
                        if (null != mOTADataStreamCallback) {
                            mOTADataStreamCallback.onConnected();
                        }
                    }

                }
            }
        }

        // Matches by object identity, so only the characteristic instances cached during discovery
        // are routed.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            BleLog.e(TAG, "读取成功  " + status + " ::: " + Arrays.toString(characteristic.getValue()));
            if ((characteristic == mGattCharacterRead) && (null != mGattCharacterRead)) {
                streamCallback.onCharacteristicRead(characteristic, status);
            } else if (characteristic == mOTAGattCharacterRead) {
                if (null != mOTADataStreamCallback) {
                    mOTADataStreamCallback.onCharacteristicRead(characteristic, status);
                }
            }
        }

        // Routes notifications by identity: data and audio go to streamCallback, OTA data to the
        // OTA callback. Any other characteristic is dropped.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (characteristic == mGattCharacterRead) {
                if (streamCallback != null) {
                    streamCallback.onCharacteristicChanged(characteristic);
                }
            } else if (characteristic == mGattCharacterAudio) {
                if (streamCallback != null) {
                    streamCallback.onCharacteristicAudioNotify(characteristic);
                }
            } else if (characteristic == mOTAGattCharacterRead) {
                if (mOTADataStreamCallback != null) {
                    mOTADataStreamCallback.onCharacteristicChanged(characteristic);
                }
            }
        }

        // Writes on the main channel are only logged. Only OTA write results are passed on, with
        // their status, whether or not the write succeeded.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                String string = "";
                try {
                    // Decoded with the platform default charset, and only for the log line.
                    string = new String(characteristic.getValue());
                } catch (Exception e) {
                    BleLog.e(TAG, "写入失败  " + status + " ::: " );
                }
                BleLog.e(TAG, "写入成功  " + string + " ::: " + Arrays.toString(characteristic.getValue()));
            }

            if (characteristic == mOTAGattCharacterWrite) {
                if (null != mOTADataStreamCallback) {
                    mOTADataStreamCallback.onCharacteristicWrite(characteristic, status);
                }
            }
        }

        // The first successful descriptor write after a connection asks for MTU 512. Once
        // onMtuChanged has run, later writes only log.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (!isMtuReqSuc) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        BleLog.v(TAG, "android.os.Build.MANUFACTURER: " + android.os.Build.MANUFACTURER + android.os.Build.MODEL);
                        // Set to 512 ahead of the answer; onMtuChanged overwrites it with mtu - 5
                        // or with 20.
                        mMtuSize = 512;
                        mBluetoothGatt.requestMtu(512);
                        try {
                            // Blocks the GATT callback thread for 500 ms, which holds back any
                            // callback queued behind this one.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            BleLog.e(TAG, "request mtu error", e);
                        }
                    }
                } else {
                    BleLog.w(TAG, "mtu has set, return");
                }
            } else {
                BleLog.w(TAG, "onDescriptorWrite received:" + status);
            }
        }

        // Sets isMtuReqSuc even when the exchange fails, so no second request is made on this
        // connection.
        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            isMtuReqSuc = true;
            BleLog.d(TAG, "onMtuChanged() called with: " + "gatt = [" + gatt + "], mtu = [" + mtu + "], status = [" + status + "]");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // The negotiated value minus 5. For example, mtu 512 gives 507, and that is what
                // both stream callbacks receive.
                mMtuSize = mtu - 5;
            } else {
                // A failed exchange falls back to 20.
                mMtuSize = 20;
            }
            BleLog.v(TAG, "onMtuChanged: " + mMtuSize);
            if (streamCallback != null) {
                streamCallback.onMtuChanged(mMtuSize);
            }
            if (mOTADataStreamCallback != null) {
                mOTADataStreamCallback.onMtuChanged(mMtuSize);
            }
        }
    };

    // 开启mGattCharacterRead的通知
    private void enableNotify() {
        // Runs on the GATT callback thread from onServicesDiscovered. Setting notification locally
        // is not enough for the peer to send; ENABLE_NOTIFICATION_VALUE must also be written to
        // its client configuration descriptor, below.
        mGattCharacterRead.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

        mBluetoothGatt.setCharacteristicNotification(mGattCharacterRead, true);

        BluetoothGattDescriptor descriptor = mGattCharacterRead.getDescriptor(UUID.fromString(BleConstants.CLIENT_CHARACTERISTIC_CONFIGURATION));
        BleLog.d(TAG, "enableNotify find descriptor, write");
        if (descriptor != null) {
            BleLog.d(TAG, "enableNotify find descriptor, write");
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);        //设置订阅的值
            // Tried once, with the result unchecked. A success shows up in onDescriptorWrite and
            // starts the MTU request.
            mBluetoothGatt.writeDescriptor(descriptor);

        }
    }

    // 开启mGattCharacterAudio的通知
    private void enableAudioNotify() {
        // Runs on the executor thread, so the retry loop below can sleep without blocking the
        // handler thread.
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                BleLog.d(TAG, "enableAudioNotify");
                mGattCharacterAudio.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

                mBluetoothGatt.setCharacteristicNotification(mGattCharacterAudio, true);

                BluetoothGattDescriptor descriptor = mGattCharacterAudio.getDescriptor(UUID.fromString(BleConstants.CLIENT_CHARACTERISTIC_CONFIGURATION));
                if (descriptor != null) {
                    BleLog.d(TAG, "enableAudioNotify find descriptor, write");
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);        //设置订阅的值
                    boolean result;
                    result = mBluetoothGatt.writeDescriptor(descriptor);                            //第一次写入有时候会失败

                    // The loop ends once writeDescriptor returns true or the link is lost. Until
                    // then, later tasks on the same single-thread executor wait behind this one.
                    while (!result && isBleConnected) {
                        result = mBluetoothGatt.writeDescriptor(descriptor);
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    BleLog.d(TAG, "enableAudioNotify 写入描述 " + "结果为 " + result);

                }
            }
        });
    }

    /**
     * Returns without doing anything until discovery has found both OTA characteristics, so call
     * it after the OTA callback has received onConnected.
     */
    public void enableOta() {
        BleLog.d(TAG, "enableOta");
        if (mOTAGattCharacterRead == null || mOTAGattCharacterWrite == null) {
            return;
        }
        enableOTANotify();
    }

    // 开启mOTAGattCharacterRead的通知
    private void enableOTANotify() {
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                BleLog.d(TAG, "enableOTANotify");
                mOTAGattCharacterRead.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

                mBluetoothGatt.setCharacteristicNotification(mOTAGattCharacterRead, true);

                BluetoothGattDescriptor descriptor = mOTAGattCharacterRead.getDescriptor(UUID.fromString(BleConstants.CLIENT_CHARACTERISTIC_CONFIGURATION));
                if (descriptor != null) {
                    BleLog.d(TAG, "enableOTANotify find descriptor, write");
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);        //设置订阅的值
                    mBluetoothGatt.writeDescriptor(descriptor);                            //第一次写入有时候会失败

                    boolean result;
                    // The descriptor write is issued twice before the loop; the first result is
                    // dropped, and the second decides whether to retry.
                    result = mBluetoothGatt.writeDescriptor(descriptor);
                    // Same retry as the audio subscription: repeat every 100 ms until the stack
                    // accepts the write or the link is lost, holding the single executor thread meanwhile.
                    while (!result && isBleConnected) {
                        result = mBluetoothGatt.writeDescriptor(descriptor);
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    BleLog.d(TAG, "enableAudioNotify 写入描述 " + "结果为 " + result);

                }
            }
        });
    }

    /**
     * True from successful discovery of the main characteristics until disconnect() runs.
     */
    public boolean isBleConnected() {
        return isBleConnected;
    }

    /**
     * Only one data callback is held; setting a new one replaces the previous one.
     */
    public void setBleDataStreamCallback(DataStreamCallback dataStreamCallback) {
        this.streamCallback = dataStreamCallback;
    }

    /**
     * Only one OTA callback is held; setting a new one replaces the previous one.
     */
    public void setBleOtaDataStreamCallback(DataStreamCallback dataStreamCallback) {
        this.mOTADataStreamCallback = dataStreamCallback;
    }

    public DataStreamCallback getStreamCallback() {
        return streamCallback;
    }

    public DataStreamCallback getmOTADataStreamCallback() {
        return mOTADataStreamCallback;
    }

    public BluetoothGattCharacteristic getmOTAGattCharacterRead() {
        return mOTAGattCharacterRead;
    }

    /**
     * Null before the first connect() and after a disconnect handled by the generic branch of the
     * GATT callback. After disconnect() alone it still refers to the closed gatt.
     */
    public BluetoothGatt getmBluetoothGatt() {
        return mBluetoothGatt;
    }

    /**
     * Null until service discovery finds it, and never cleared on disconnect, so it can refer to a
     * characteristic of a previous connection.
     */
    public BluetoothGattCharacteristic getmGattCharacterRead() {
        return mGattCharacterRead;
    }

    public BluetoothGattCharacteristic getmGattCharacterWrite() {
        return mGattCharacterWrite;
    }

    public BluetoothGattCharacteristic getmOTAGattCharacterWrite() {
        return mOTAGattCharacterWrite;
    }

}
