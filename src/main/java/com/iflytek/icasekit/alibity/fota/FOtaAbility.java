/*
 * Drives a firmware upgrade of a connected BLE device over a dedicated OTA service. Callers first
 * enable notifications on the OTA read characteristic, which stores the IFOtaNotify listener, and
 * then call upgrade with a file path. Upgrade builds an OTAManager over a BleDeviceOTA adapter:
 * the manager's writes become queued BLE writes, and incoming notify bytes fill a buffer the
 * adapter reads from. The manager's status, progress and error callbacks come back here and are
 * forwarded to the stored listener. The mUpgrading flag blocks a second upgrade and stops the
 * write chain, and cancel or a disconnect tears the manager down and sets the schedule delay back
 * to 10.
 */
package com.iflytek.icasekit.alibity.fota;

import android.os.Bundle;
import android.util.Log;

import com.iflytek.icasekit.ICaseKitConstants;
import com.iflytek.icasekit.ICaseKitContext;
import com.iflytek.icasekit.ICaseKitLog;
import com.iflytek.icasekit.alibity.IAbilityListener;
import com.iflytek.icasekit.ble.connect.BleConnectManager;
import com.iflytek.icasekit.ble.connect.response.IBleConnectListener;
import com.iflytek.icasekit.ble.connect.response.IBleGeneralResponse;
import com.iflytek.icasekit.ble.connect.response.IBleNotifyListener;
import com.iflytek.icasekit.ble.connect.response.IBleResponse;
import com.iflytek.icasekit.utils.ByteUtil;
import com.iflytek.icasekit.utils.DataBuffer;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FOtaAbility implements IFOtaAbility, OTAManager.OTAListener {

    private final static String TAG = FOtaAbility.class.getSimpleName();

    private final static UUID service = UUID.fromString(ICaseKitConstants.UUID_OTA_SERVICE);
    private final static UUID characterNotify = UUID.fromString(ICaseKitConstants.UUID_OTA_CHARACTERISTIC_READ_FIFO);
    private final static UUID characterWrite = UUID.fromString(ICaseKitConstants.UUID_OTA_CHARACTERISTIC_WRITE_FIFO);

    /**
     * Set as soon as a subscribe is requested, before the result arrives, so repeated calls while
     * one is pending do nothing. It is cleared on a failed subscribe, on a successful unsubscribe
     * and on disconnect.
     */
    private boolean mNotifyEnable = false;

    private BleDeviceOTA mOtaIO;
    private OTAManager mOTAManager;
    private IFOtaNotify mDeviceNotifyListener;
    /**
     * True from upgrade until status 0 or 5, cancel or a disconnect; while it is false,
     * sendWriteBuffer stops sending further chunks.
     */
    private boolean mUpgrading = false;

    /**
     * Bytes go to whichever adapter the latest upgrade created; before the first upgrade mOtaIO is
     * null and notify data is dropped.
     */
    private IBleNotifyListener mNotifyListener = new IBleNotifyListener() {
        @Override
        public void onNotify(UUID service, UUID character, byte[] data) {
            if (mOtaIO != null) {
                mOtaIO.onReceiveData(data);
            }
        }
    };

    private IBleConnectListener mBleConnectListener = new IBleConnectListener() {
        @Override
        public void onBleStatusChanged(boolean status) {
        }

        @Override
        public void onConnectStatusChanged(boolean status) {
            // On disconnect the flag is cleared so a later enableNotify subscribes again. Error
            // -105 is reported only if an upgrade was running, and then the manager is torn down.
            if (!status) {
                mNotifyEnable = false;
                if (mUpgrading && mDeviceNotifyListener != null) {
                    mDeviceNotifyListener.onError(-105);
                }
                FOtaAbility.this.cancel();
            }
        }
    };

    private Map<String, IAbilityListener> apiListenerMap = new ConcurrentHashMap<>();

    /**
     * The key is the UUID text, an underscore, then the decimal id, so id 7 gives "<uuid>_7".
     */
    private String generateApiListenerKey(int id, UUID uuid) {
        return String.format("%s_%d", uuid, id);
    }

    public FOtaAbility() {
        // Registering here means disconnect handling is active from construction, even before any
        // upgrade starts.
        BleConnectManager.getInstance().registerBleConnectListener(mBleConnectListener);
    }

    private void send(final byte[] buffer) {
        send(buffer, null);
    }

    private void send(final byte[] buffer, final IBleGeneralResponse response) {
        // The write is posted through ICaseKitContext rather than issued on the calling thread. A
        // non-zero error is logged, but the caller's response still receives the same error code
        // and bundle.
        ICaseKitContext.post(new Runnable() {
            @Override
            public void run() {
                BleConnectManager.getInstance().write(service, characterWrite, buffer, new IBleGeneralResponse() {
                    @Override
                    public void onResponse(int error, Bundle bundle) {
                        if (error != 0) {
                            ICaseKitLog.e("send failed!");
                        }

                        if (response != null) {
                            response.onResponse(error, bundle);
                        }
                    }
                });
            }
        });
    }

    public void cancel() {
        // Undoes the zero delay that upgrade sets. mOtaIO is kept, so late notify data still lands
        // in the old read buffer.
        BleConnectManager.getInstance().setScheduleDelay(10);
        if (mOTAManager != null) {
            mOTAManager.cancel();
            mOTAManager.release();
            mOTAManager = null;
        }
        mUpgrading = false;
    }

    @Override
    public void disableNotify(final IBleResponse callback) {
        if (mNotifyEnable) {
            mNotifyEnable = false;
            // Kept so a failed unsubscribe can put the listener back.
            final IFOtaNotify previousListener = mDeviceNotifyListener;
            mDeviceNotifyListener = null;

            BleConnectManager.getInstance().unnotify(service, characterNotify, new IBleGeneralResponse() {
                @Override
                public void onResponse(int error, Bundle bundle) {
                    // If the unsubscribe fails, the flag and the device listener are restored
                    // and the local notify listener stays registered.
                    if (error != 0) {
                        mNotifyEnable = true;
                        mDeviceNotifyListener = previousListener;
                    } else {
                        // The local listener is removed only after the device confirms the
                        // unsubscribe.
                        BleConnectManager.getInstance().unregisterNotifyListener(service, characterNotify);
                    }

                    if (callback != null) {
                        callback.onResponse(error);
                    }
                }
            });
        }
    }

    @Override
    public void enableNotify(final IBleResponse callback, IFOtaNotify listener) {
        if (!mNotifyEnable) {
            mNotifyEnable = true;
            // On a failed subscribe only the flag is reset; this listener stays assigned and still
            // receives upgrade callbacks.
            mDeviceNotifyListener = listener;

            BleConnectManager.getInstance().notify(service, characterNotify, new IBleGeneralResponse() {
                @Override
                public void onResponse(int error, Bundle bundle) {
                    if (error != 0) {
                        mNotifyEnable = false;
                    } else {
                        BleConnectManager.getInstance().registerNotifyListener(service, characterNotify, mNotifyListener);
                    }

                    if (callback != null) {
                        callback.onResponse(error);
                    }
                }
            });
        }
    }

    /**
     * Acts as the manager's IO. A write queues data in the write buffer, whose onStart callback
     * begins sendWriteBuffer. Reads are served from the read buffer that onReceiveData fills from
     * notifications.
     */
    class BleDeviceOTA implements IBluzIO {

        private DataBuffer.WriteDataBuffer mWriteBuffer = new DataBuffer.WriteDataBuffer(new DataBuffer.WriteCallback() {
            @Override
            public void onStart() {
                sendWriteBuffer();
            }
        });

        private DataBuffer.ReadDataBuffer mReadBuffer = new DataBuffer.ReadDataBuffer();

        /**
         * Sends one chunk per BLE write and starts the next only when the previous write succeeded
         * and an upgrade is still running. After the last chunk, next() moves the buffer on to the
         * next queued item. A failed write ends the chain without a retry.
         */
        private void sendWriteBuffer() {
            byte[] buffer = mWriteBuffer.getBuffer();
            ByteUtil.byteToString(buffer);
            send(buffer, new IBleGeneralResponse() {
                @Override
                public void onResponse(int error, Bundle bundle) {
                    if (mUpgrading) {
                        if (error == 0) {
                            //发送剩余的缓存
                            if (!mWriteBuffer.isEnd()) {
                                sendWriteBuffer();
                            } else {
                                mWriteBuffer.next();
                            }
                        }
                    } else {
                        ICaseKitLog.e("not upgrade, stop sendWriteBuffer");
                    }
                }
            });
        }

        @Override
        public void flush() throws Exception {

        }

        public void onReceiveData(byte[] data) {
            // The packet length is recorded before its bytes are written.
            mReadBuffer.add(data.length);
            mReadBuffer.write(data);
        }

        @Override
        public int read() throws Exception {
            byte[] buffer = new byte[1];
            read(buffer, 0, 1);
            // The mask yields an unsigned value from 0 to 255; a received byte 0xF0 returns 240
            // rather than -16.
            return buffer[0] & 0xff;
        }

        @Override
        public int read(byte[] buffer, int offset, int len) throws Exception {
            return mReadBuffer.read(buffer, offset, len);
        }

        @Override
        public int readInt() throws Exception {
            byte[] buffer = new byte[4];
            read(buffer, 0, 4);
            // ByteBuffer is big-endian by default, so the bytes 00 00 01 02 give 258.
            ByteBuffer allocate = ByteBuffer.wrap(buffer);
            return allocate.getInt();
        }

        @Override
        public short readShort() throws Exception {
            byte[] buffer = new byte[2];
            read(buffer, 0, 2);
            // Also big-endian: the bytes 01 00 give 256.
            ByteBuffer allocate = ByteBuffer.wrap(buffer);
            return allocate.getShort();
        }

        @Override
        public void write(byte[] buffer) throws Exception {
            // When the write buffer refuses a command, it is logged and reported to the caller with an exception.
            if (!mWriteBuffer.add(buffer)) {
                Log.i(TAG, "too much command, dump:" + buffer.toString());
                throw new Exception("write buffer full, data not queued");
            }
        }
    }

    @Override
    public void onAudioDataReceived(int position, int len, byte[] data) {
        ICaseKitLog.i(String.format("FOtaAbility onAudioDataReceived position: %d, len: %d", position, len));
    }

    @Override
    public void onError(int errCode, String errMsg) {
        ICaseKitLog.i(String.format("FOtaAbility onError errCode: %d, errMsg: %s", errCode, errMsg));
        // The manager's error code is forwarded unchanged, while codes from this class itself are
        // negative (-100, -102, -105).
        if (mDeviceNotifyListener != null) {
            mDeviceNotifyListener.onError(errCode);
        }
    }

    @Override
    public void onProgress(int progress, int total) {
        ICaseKitLog.i(String.format("FOtaAbility onProgress progress: %d, total: %d", progress, total));
        if (mDeviceNotifyListener != null) {
            mDeviceNotifyListener.onProgress(progress, total);
        }
    }

    @Override
    public void onRemoteStatusReceived(RemoteStatus remoteStatus) {
        ICaseKitLog.i(String.format("FOtaAbility onRemoteStatusReceived %s", remoteStatus.toString()));
    }

    @Override
    public void onStatus(int status) {
        ICaseKitLog.i(String.format("FOtaAbility onStatus %d", status));
        // Only statuses 0, 3 and 5 trigger any action; any other value is just logged.
        switch (status) {
        case 0:
            // Status 0 ends the upgrade as a failure with -100. The manager is not released here;
            // the next upgrade or cancel releases it.
            BleConnectManager.getInstance().setScheduleDelay(10);
            mUpgrading = false;
            if (mDeviceNotifyListener != null) {
                mDeviceNotifyListener.onError(-100);
            }
            break;
        case 3:
            // Status 3 is the point where the manager is told to start the actual transfer.
            if (mOTAManager != null) {
                mOTAManager.upgrade();
            }
            break;
        case 5:
            // Status 5 is a successful finish. The delay is restored, but the manager is still
            // held until the next upgrade or cancel releases it.
            BleConnectManager.getInstance().setScheduleDelay(10);
            mUpgrading = false;
            if (mDeviceNotifyListener != null) {
                mDeviceNotifyListener.onFinish();
            }
            break;
        }
    }

    public void upgrade(String path) {
        File file = new File(path);
        // A missing file reports -102 to the listener, while a call made during an upgrade is only
        // logged.
        if (file.exists()) {
            if (!mUpgrading) {
                if (mOTAManager != null) {
                    // A manager left over from a finished or failed run is cancelled and released
                    // before it is replaced.
                    mOTAManager.cancel();
                    mOTAManager.release();
                }

                // Writes run with no schedule delay during the transfer; cancel and statuses 0 and
                // 5 set it back to 10.
                BleConnectManager.getInstance().setScheduleDelay(0);
                // A fresh adapter gives each run empty read and write buffers, so bytes from an
                // earlier session are never read.
                mOtaIO = new BleDeviceOTA();
                mOTAManager = new OTAManager(mOtaIO);
                mOTAManager.setListener(this);
                mOTAManager.setOTAFile(path);
                mOTAManager.prepare();

                mUpgrading = true;
            } else {
                ICaseKitLog.e("is upgrading!");
            }
        } else {
            ICaseKitLog.e("ota failed, file not exist!");
            if (mDeviceNotifyListener != null) {
                mDeviceNotifyListener.onError(-102);
            }
        }
    }
}
