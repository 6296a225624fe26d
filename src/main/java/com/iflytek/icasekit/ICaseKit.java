/*
 * Entry point for a Bluetooth case device: it connects the app to a connection manager and to
 * three ability objects, for device commands, firmware update and audio. Each command method
 * builds a request with a fixed opt code and the next sequence number from getOptNum, then passes
 * it to the device ability along with the caller's callback. init must run once first, because it
 * creates the abilities and registers an internal connection listener. On every connect, that
 * listener enables notifications on all three abilities with private forwarding callbacks. Those
 * callbacks log each event and relay it to whichever app listener is set at that moment, and the
 * firmware callback also keeps the upgrade-in-progress flag up to date.
 */
package com.iflytek.icasekit;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;

import com.iflytek.icasekit.alibity.IAbilityListener;
import com.iflytek.icasekit.alibity.audio.AudioAbility;
import com.iflytek.icasekit.alibity.audio.IAudioNotify;
import com.iflytek.icasekit.alibity.device.DeviceAbility;
import com.iflytek.icasekit.alibity.device.IDeviceNotify;
import com.iflytek.icasekit.alibity.fota.FOtaAbility;
import com.iflytek.icasekit.alibity.fota.IFOtaNotify;
import com.iflytek.icasekit.alibity.model.BleSpeedReq;
import com.iflytek.icasekit.alibity.model.BleSpeedResp;
import com.iflytek.icasekit.alibity.model.DebugModeReq;
import com.iflytek.icasekit.alibity.model.DebugModeResp;
import com.iflytek.icasekit.alibity.model.DeleteFileReq;
import com.iflytek.icasekit.alibity.model.DeleteFileResp;
import com.iflytek.icasekit.alibity.model.FileInfoReq;
import com.iflytek.icasekit.alibity.model.FileInfoResp;
import com.iflytek.icasekit.alibity.model.FileListReq;
import com.iflytek.icasekit.alibity.model.FileListResp;
import com.iflytek.icasekit.alibity.model.MicSwitchReq;
import com.iflytek.icasekit.alibity.model.MicSwitchResp;
import com.iflytek.icasekit.alibity.model.OriginAudioReq;
import com.iflytek.icasekit.alibity.model.OriginAudioResp;
import com.iflytek.icasekit.alibity.model.OtaModeReq;
import com.iflytek.icasekit.alibity.model.OtaModeResp;
import com.iflytek.icasekit.alibity.model.PowerOffReq;
import com.iflytek.icasekit.alibity.model.PowerOffResp;
import com.iflytek.icasekit.alibity.model.ReFactoryReq;
import com.iflytek.icasekit.alibity.model.ReFactoryResp;
import com.iflytek.icasekit.alibity.model.RebootReq;
import com.iflytek.icasekit.alibity.model.RebootResp;
import com.iflytek.icasekit.alibity.model.RecordCtrlReq;
import com.iflytek.icasekit.alibity.model.RecordCtrlResp;
import com.iflytek.icasekit.alibity.model.RecordSplitReq;
import com.iflytek.icasekit.alibity.model.RecordSplitResp;
import com.iflytek.icasekit.alibity.model.RenameFileReq;
import com.iflytek.icasekit.alibity.model.RenameFileResp;
import com.iflytek.icasekit.alibity.model.SysInfoReq;
import com.iflytek.icasekit.alibity.model.SysInfoResp;
import com.iflytek.icasekit.alibity.model.SysTimeReq;
import com.iflytek.icasekit.alibity.model.SysTimeResp;
import com.iflytek.icasekit.alibity.model.UploadFileReq;
import com.iflytek.icasekit.alibity.model.UploadFileResp;
import com.iflytek.icasekit.alibity.model.UserInfoReq;
import com.iflytek.icasekit.alibity.model.UserInfoResp;
import com.iflytek.icasekit.ble.connect.BleConnectManager;
import com.iflytek.icasekit.ble.connect.BleConnectOption;
import com.iflytek.icasekit.ble.connect.response.IBleConnectListener;
import com.iflytek.icasekit.ble.connect.response.IBleGeneralResponse;
import com.iflytek.icasekit.ble.connect.response.IBleResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ICaseKit {
    private DeviceAbility deviceAbility;
    private FOtaAbility otaAbility;
    private AudioAbility recordAbility;
    private IDeviceNotify mDeviceNotifyListener;
    private IFOtaNotify otaNotifyListener;
    private IAudioNotify mAudioNotifyListener;
    /**
     * Request sequence counter; it starts at 1 and only getOptNum reads or changes it.
     */
    private volatile AtomicInteger mOptNum = new AtomicInteger(1);
    /**
     * Set by the first successful init; later init calls change nothing, so the first Context and
     * ability objects stay in use.
     */
    private boolean mInit = false;
    /**
     * Holds the last state reported to mBleConnectListener; it is false until the first connection
     * callback arrives.
     */
    private boolean mConnect = false;
    /**
     * Blocks a second upgrade start; upgrade and OTA progress set it, while OTA error, OTA finish
     * or a failed OTA-mode request clear it.
     */
    private boolean isUpgrading = false;

    /**
     * The holder class loads only on the first getInstance call, so the single instance is created
     * lazily, and JVM class initialization makes that creation happen once even across threads.
     */
    private static class ICaseKitHolder {
        private static ICaseKit instance = new ICaseKit();
    }

    private ICaseKit() {
    }

    public static ICaseKit getInstance() {
        return ICaseKitHolder.instance;
    }

    /**
     * Returns the current value and advances the counter, wrapping after 0xFFFE. Example: a call
     * that sees 65534 returns 65534 and resets the counter to 1, so the next call returns 1.
     * Returned numbers therefore stay in 1..65534 and 0 is never handed out. The method is
     * synchronized so that the get-and-reset pair cannot interleave between threads.
     */
    private synchronized int getOptNum() {
        int cur = mOptNum.getAndIncrement();

        if (cur >= 0xFFFE) {
            mOptNum.set(1);
        }

        ICaseKitLog.d("getOptNum cur: " + cur + ",next: " + mOptNum);
        return cur;
    }

    /**
     * Copies the named asset into the caller's buffer and returns the number of bytes stored, or
     * -1 if opening or reading throws IOException. It never grows the buffer. Example: a 10-byte
     * buffer and a 25-byte asset give a return of 10, and the remaining 15 bytes are not read.
     */
    private int readToBuffer(Context context, String assetName, byte[] buffer) {
        InputStream is = null;
        int dataLen = 0;
        AssetManager mAssetManager = context.getResources().getAssets();

        try {
            is = mAssetManager.open(assetName);

            int len;
            // read is asked only for the space left in the buffer. Once the buffer is full it is
            // asked for 0 bytes, returns 0, and the loop ends. At end of stream it returns -1,
            // which also ends the loop.
            while ((len = is.read(buffer, dataLen, buffer.length - dataLen)) > 0) {
                dataLen += len;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return dataLen;
    }

    /**
     * Must run before any command method, because until then deviceAbility is null and those calls
     * throw NullPointerException. A null context is rejected even on repeat calls. The application
     * context is stored rather than the one passed in.
     */
    public void init(Context context) {
        if (context == null) {
            throw new NullPointerException("Context null");
        }

        if (!mInit) {
            ICaseKitContext.setContext(context.getApplicationContext());
            deviceAbility = new DeviceAbility();
            otaAbility = new FOtaAbility();
            recordAbility = new AudioAbility();
            // The internal listener is registered only here, so notifications are enabled only for
            // connections that happen after init.
            BleConnectManager.getInstance().registerBleConnectListener(mBleConnectListener);
            mInit = true;
        }
    }

    public boolean isConnect() {
        return mConnect;
    }

    /**
     * Connects with default builder options. The manager's Bundle is dropped and only the status
     * reaches the caller. A null response is allowed, and then the result is simply ignored.
     */
    public void connect(String mac, IBleResponse response) {
        BleConnectManager.getInstance().connect(mac, new BleConnectOption.Builder().build(), new IBleGeneralResponse() {
            @Override
            public void onResponse(int status, Bundle data) {
                if (response != null) {
                    response.onResponse(status);
                }
            }
        });
    }

    public void disconnect() {
        BleConnectManager.getInstance().disconnect();
    }

    /**
     * Every command method below follows this pattern: fixed opt code, next sequence number,
     * request fields copied from the arguments, then the matching DeviceAbility call. The result
     * comes back through callback.
     */
    public void getSystemInfo(IAbilityListener<SysInfoResp> callback) {
        SysInfoReq req = new SysInfoReq();

        req.opt = 82002;
        req.optNum = getOptNum();

        deviceAbility.getSystemInfo(req, callback);
    }

    /**
     * The date and time parts are copied as given, with no range checks here.
     */
    public void setSystemTime(int year, int mon, int day, int hour, int min,
            int sec, IAbilityListener<SysTimeResp> callback) {
        SysTimeReq req = new SysTimeReq();

        req.opt = 82001;
        req.optNum = getOptNum();
        req.year = year;
        req.mon = mon;
        req.day = day;
        req.hour = hour;
        req.min = min;
        req.sec = sec;

        deviceAbility.setSystemTime(req, callback);
    }

    public void ctrlRecord(int ctrl, IAbilityListener<RecordCtrlResp> callback) {
        RecordCtrlReq req = new RecordCtrlReq();

        req.opt = 82003;
        req.optNum = getOptNum();
        req.ctrl = ctrl;

        deviceAbility.ctrlRecord(req, callback);
    }

    public void getFileList(IAbilityListener<FileListResp> callback) {
        FileListReq req = new FileListReq();

        req.opt = 82004;
        req.optNum = getOptNum();

        deviceAbility.getFileList(req, callback);
    }

    /**
     * The list reference goes into the request as is, so the caller should not change it while the
     * request is in flight.
     */
    public void deleteFile(List<String> list, IAbilityListener<DeleteFileResp> callback) {
        DeleteFileReq req = new DeleteFileReq();

        req.opt = 82005;
        req.optNum = getOptNum();
        req.list = list;

        deviceAbility.deleteFile(req, callback);
    }

    public void renameFile(String oldName, String newName, IAbilityListener<RenameFileResp> callback) {
        RenameFileReq req = new RenameFileReq();

        req.opt = 82006;
        req.optNum = getOptNum();
        req.oldName = oldName;
        req.newName = newName;

        deviceAbility.renameFile(req, callback);
    }

    /**
     * Chunk size and the start and end chunk indexes are forwarded unchanged; this method checks
     * neither their order nor their sign.
     */
    public void uploadFile(String fileName, int uploadChunkSize, int startChunk,
            int endChunk, IAbilityListener<UploadFileResp> callback) {
        UploadFileReq req = new UploadFileReq();

        req.opt = 82007;
        req.optNum = getOptNum();
        req.fileName = fileName;
        req.uploadChunkSize = uploadChunkSize;
        req.startChunk = startChunk;
        req.endChunk = endChunk;

        deviceAbility.uploadFile(req, callback);
    }

    public void getFileInfo(String fileName, IAbilityListener<FileInfoResp> callback) {
        FileInfoReq req = new FileInfoReq();

        req.opt = 82008;
        req.optNum = getOptNum();
        req.fileName = fileName;

        deviceAbility.getFileInfo(req, callback);
    }

    public void restoreFactory(IAbilityListener<ReFactoryResp> callback) {
        ReFactoryReq req = new ReFactoryReq();

        req.opt = 82009;
        req.optNum = getOptNum();

        deviceAbility.restoreFactory(req, callback);
    }

    /**
     * Sends the user-info request with audType fixed at 0.
     */
    public void bindDevice(String userId, boolean enable, IAbilityListener<UserInfoResp> callback) {
        UserInfoReq req = new UserInfoReq();

        req.opt = 82010;
        req.optNum = getOptNum();
        req.userId = userId;
        req.audType = 0;
        // The flag is inverted for the device field. Example: enable true sends unbind 0, and
        // enable false sends unbind 1.
        req.unbind = enable ? 0 : 1;

        deviceAbility.setUserInfo(req, callback);
    }

    public void saveOriginAudio(int ctrl, IAbilityListener<OriginAudioResp> callback) {
        OriginAudioReq req = new OriginAudioReq();

        req.opt = 82012;
        req.optNum = getOptNum();
        req.ctrl = ctrl;

        deviceAbility.saveOriginAudio(req, callback);
    }

    /**
     * The mode goes into the ctrl field; upgrade calls this with 1 before starting the firmware
     * transfer.
     */
    public void setOtaMode(int mode, IAbilityListener<OtaModeResp> callback) {
        OtaModeReq req = new OtaModeReq();

        req.opt = 82011;
        req.optNum = getOptNum();
        req.ctrl = mode;

        deviceAbility.setOtaMode(req, callback);
    }

    public void reboot(IAbilityListener<RebootResp> callback) {
        RebootReq req = new RebootReq();

        req.opt = 82014;
        req.optNum = getOptNum();

        deviceAbility.reboot(req, callback);
    }

    public void debugMode(int ctrl, IAbilityListener<DebugModeResp> callback) {
        DebugModeReq req = new DebugModeReq();

        req.opt = 82013;
        req.optNum = getOptNum();
        req.ctrl = ctrl;

        deviceAbility.debugMode(req, callback);
    }

    /**
     * The timeout argument becomes powerOffTime unchanged.
     */
    public void powerOff(int timeout, IAbilityListener<PowerOffResp> callback) {
        PowerOffReq req = new PowerOffReq();

        req.opt = 82016;
        req.optNum = getOptNum();
        req.powerOffTime = timeout;

        deviceAbility.powerOff(req, callback);
    }

    public void setBleSpeed(int level, IAbilityListener<BleSpeedResp> callback) {
        BleSpeedReq req = new BleSpeedReq();

        req.opt = 82015;
        req.optNum = getOptNum();
        req.level = level;

        deviceAbility.setBleSpeed(req, callback);
    }

    public void setRecordSplitInterval(int interval, IAbilityListener<RecordSplitResp> callback) {
        RecordSplitReq req = new RecordSplitReq();

        req.opt = 82018;
        req.optNum = getOptNum();
        req.timeSplit = interval;

        deviceAbility.setRecordSplitInterval(req, callback);
    }

    public void switchMic(int status, IAbilityListener<MicSwitchResp> callback) {
        MicSwitchReq req = new MicSwitchReq();

        req.opt = 82019;
        req.optNum = getOptNum();
        req.micSwitchNum = status;

        deviceAbility.switchMic(req, callback);
    }

    /**
     * App listeners go to the same manager alongside the internal mBleConnectListener that init
     * registered.
     */
    public void registerBleConnectListener(IBleConnectListener listener) {
        BleConnectManager.getInstance().registerBleConnectListener(listener);
    }

    public void unregisterBleConnectListener(IBleConnectListener listener) {
        BleConnectManager.getInstance().unregisterBleConnectListener(listener);
    }

    /**
     * The setters below only store the reference. The forwarding callbacks read it on each event,
     * so a new listener takes effect from the next event, and null stops delivery.
     */
    public void setDeviceNotifyListener(IDeviceNotify listener) {
        mDeviceNotifyListener = listener;
    }

    public void setOTANotifyListener(IFOtaNotify listener) {
        otaNotifyListener = listener;
    }

    public void setAudioNotifyListener(IAudioNotify listener) {
        mAudioNotifyListener = listener;
    }

    /**
     * Starts a firmware update in two steps: first the device is switched to OTA mode, then the
     * file at path is handed to the OTA ability. The listener is replaced even when an update is
     * already running.
     */
    public void upgrade(String path, IFOtaNotify listener) {
        otaNotifyListener = listener;

        // If an update is already in progress, only the listener swap above happens and no new
        // request is sent.
        if (!isUpgrading) {
            isUpgrading = true;
            setOtaMode(1, new IAbilityListener<OtaModeResp>() {
                @Override
                public void onResponse(OtaModeResp data) {
                    // isUpgrading stays true from here on; otaNotifyCallback clears it when the
                    // update finishes or fails.
                    otaAbility.upgrade(path);
                }

                @Override
                public void onError() {
                    // The flag is cleared first, so a retry from inside the listener's onError is
                    // not blocked.
                    isUpgrading = false;
                    if (otaNotifyListener != null) {
                        // OTA 模式设置失败
                        otaNotifyListener.onError(-106);
                    }
                }
            });
        }
    }

    /**
     * Passed to DeviceAbility on each connect. Every event is logged and then forwarded to
     * mDeviceNotifyListener if one is set; with no listener the event is only logged.
     */
    private IDeviceNotify mDeviceNotifyCallback = new IDeviceNotify() {
        @Override
        public void onBatteryStatus(int status) {
            ICaseKitLog.d("onBatteryStatus battery: " + status);
            if (mDeviceNotifyListener != null) {
                mDeviceNotifyListener.onBatteryStatus(status);
            }
        }

        @Override
        public void onSliceAudio(String filename) {
            ICaseKitLog.d("onSliceAudio fileName: " + filename);
            if (mDeviceNotifyListener != null) {
                mDeviceNotifyListener.onSliceAudio(filename);
            }
        }

        @Override
        public void onOTAStatus(int status) {
            ICaseKitLog.d("onOTAStatus status: " + status);
            if (mDeviceNotifyListener != null) {
                mDeviceNotifyListener.onOTAStatus(status);
            }
        }

        @Override
        public void onRecordStatus(String filename, int status) {
            ICaseKitLog.d("onRecordStatus fileName: " + filename + ", status: " + status);
            if (mDeviceNotifyListener != null) {
                mDeviceNotifyListener.onRecordStatus(filename, status);
            }
        }

        @Override
        public void onDiskMountStatus(int status) {
            ICaseKitLog.d("onDiskMountStatus status: " + status);
            if (mDeviceNotifyListener != null) {
                mDeviceNotifyListener.onDiskMountStatus(status);
            }
        }

        @Override
        public void onDiskFullStatus(int flag) {
            ICaseKitLog.d("onDiskFullStatus diskfull: " + flag);
            if (mDeviceNotifyListener != null) {
                mDeviceNotifyListener.onDiskFullStatus(flag);
            }
        }

        @Override
        public void onPowerOff(int flag) {
            ICaseKitLog.d("onPowerOff reason: " + flag);
            if (mDeviceNotifyListener != null) {
                mDeviceNotifyListener.onPowerOff(flag);
            }
        }

        @Override
        public void onBatteryTempStatus(int temp) {
            ICaseKitLog.d("onBatteryTempStatus batteryTemp: " + temp);
            if (mDeviceNotifyListener != null) {
                mDeviceNotifyListener.onBatteryTempStatus(temp);
            }
        }

        @Override
        public void onChargingStatus(int status) {
            ICaseKitLog.d("onChargingStatus status: " + status);
            if (mDeviceNotifyListener != null) {
                mDeviceNotifyListener.onChargingStatus(status);
            }
        }

        @Override
        public void onMicStatus(int status) {
            ICaseKitLog.d("onMicStatus status: " + status);
            if (mDeviceNotifyListener != null) {
                mDeviceNotifyListener.onMicStatus(status);
            }
        }

        @Override
        public void onUploadFileError(String filename, int errCode) {
            ICaseKitLog.d("onUploadFileError fileName: " + filename + ", errCode: " + errCode);
            if (mDeviceNotifyListener != null) {
                mDeviceNotifyListener.onUploadFileError(filename, errCode);
            }
        }

        @Override
        public void onCheckUserId() {
            ICaseKitLog.d("onCheckUserId ");
            if (mDeviceNotifyListener != null) {
                mDeviceNotifyListener.onCheckUserId();
            }
        }
    };

    /**
     * Passed to FOtaAbility on each connect. Besides forwarding, it keeps isUpgrading in line with
     * the update's progress.
     */
    private IFOtaNotify otaNotifyCallback = new IFOtaNotify() {
        @Override
        public void onProgress(int progress, int total) {
            // Progress sets the flag again, so an update the device reports also blocks a new
            // upgrade call.
            isUpgrading = true;
            if (otaNotifyListener != null) {
                otaNotifyListener.onProgress(progress, total);
            }
        }

        @Override
        public void onError(int errCode) {
            isUpgrading = false;
            if (otaNotifyListener != null) {
                otaNotifyListener.onError(errCode);
            }
        }

        @Override
        public void onFinish() {
            isUpgrading = false;
            if (otaNotifyListener != null) {
                otaNotifyListener.onFinish();
            }
        }
    };

    /**
     * Passed to AudioAbility on each connect. It forwards audio data to mAudioNotifyListener with
     * no logging, unlike the device callback.
     */
    private IAudioNotify recordNotifyCallback = new IAudioNotify() {
        @Override
        public void onRecordNotify(byte[] data, int chnNumber, int offset, int length) {
            if (mAudioNotifyListener != null) {
                mAudioNotifyListener.onRecordNotify(data, chnNumber, offset, length);
            }
        }

        @Override
        public void onRecordDirectionalMic(byte[] data, int length) {

        }

        @Override
        public void onRecordDecode(byte[] data, int length) {
            if (mAudioNotifyListener != null) {
                mAudioNotifyListener.onRecordDecode(data, length);
            }
        }

        @Override
        public void onFileNotify(int filetype, int chnNumber, int offset, boolean isEnd, byte[] data, int length) {
            if (mAudioNotifyListener != null) {
                mAudioNotifyListener.onFileNotify(filetype, chnNumber, offset, isEnd, data, length);
            }
        }

        @Override
        public void onFileDecode(byte[] data, int length) {
            if (mAudioNotifyListener != null) {
                mAudioNotifyListener.onFileDecode(data, length);
            }
        }
    };

    /**
     * 蓝牙状态改变回调
     */
    private IBleConnectListener mBleConnectListener = new IBleConnectListener() {
        @Override
        public void onBleStatusChanged(boolean isOpen) {

        }

        // Called by the connection manager once init has registered this listener.
        @Override
        public void onConnectStatusChanged(boolean isConnected) {
            mConnect = isConnected;
            // A disconnect only clears mConnect; notifications are enabled again on each new
            // connection.
            if (isConnected) {
                // 连接成功后需使能所有监听
                ICaseKitContext.post(new Runnable() {
                    @Override
                    public void run() {
                        // The three enables run one after another inside the posted task. Each
                        // status callback does nothing with its result, and each ability gets its
                        // matching forwarding callback from this class.
                        deviceAbility.enableNotify(new IBleResponse() {
                            @Override
                            public void onResponse(int status) {

                            }
                        }, mDeviceNotifyCallback);

                        otaAbility.enableNotify(new IBleResponse() {
                            @Override
                            public void onResponse(int status) {

                            }
                        }, otaNotifyCallback);

                        recordAbility.enableNotify(new IBleResponse() {
                            @Override
                            public void onResponse(int status) {

                            }
                        }, recordNotifyCallback);
                    }
                });
            }
        }
    };
}
