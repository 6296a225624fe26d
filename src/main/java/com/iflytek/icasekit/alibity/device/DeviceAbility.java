/*
 * Implements the device command set over one BLE service. Each request is written as bytes to the
 * write characteristic, and the device's JSON replies arrive on the notify characteristic, where
 * they are reassembled, parsed and routed. Replies whose optNum is 0 are treated as device events
 * for the IDeviceNotify listener. Other replies are matched to a pending IAbilityListener by a key
 * of service UUID and optNum. enableNotify must succeed before any reply is seen, because it
 * registers the notify handler, and a disconnect resets the bind and notify flags and drops any
 * partial reply.
 */
package com.iflytek.icasekit.alibity.device;

import android.os.Bundle;
import android.text.TextUtils;

import com.iflytek.icasekit.ICaseKitConstants;
import com.iflytek.icasekit.ICaseKitContext;
import com.iflytek.icasekit.ICaseKitLog;
import com.iflytek.icasekit.alibity.IAbilityListener;
import com.iflytek.icasekit.alibity.model.BaseRequest;
import com.iflytek.icasekit.alibity.model.BaseResponse;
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
import com.iflytek.icasekit.alibity.model.NotifyResponse;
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
import com.iflytek.icasekit.alibity.model.ResponseFactory;
import com.iflytek.icasekit.alibity.model.SysInfoReq;
import com.iflytek.icasekit.alibity.model.SysInfoResp;
import com.iflytek.icasekit.alibity.model.SysTimeReq;
import com.iflytek.icasekit.alibity.model.SysTimeResp;
import com.iflytek.icasekit.alibity.model.UploadFileReq;
import com.iflytek.icasekit.alibity.model.UploadFileResp;
import com.iflytek.icasekit.alibity.model.UserInfoReq;
import com.iflytek.icasekit.alibity.model.UserInfoResp;
import com.iflytek.icasekit.ble.connect.BleConnectManager;
import com.iflytek.icasekit.ble.connect.response.IBleConnectListener;
import com.iflytek.icasekit.ble.connect.response.IBleGeneralResponse;
import com.iflytek.icasekit.ble.connect.response.IBleNotifyListener;
import com.iflytek.icasekit.ble.connect.response.IBleResponse;
import com.iflytek.icasekit.utils.GsonUtil;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceAbility implements IDeviceAbility {

    /**
     * Parsed once from the kit constants. Replies and events are read on the READ_FIFO
     * characteristic and requests are written to the WRITE_FIFO one, both under the same service.
     */
    private static final UUID service = UUID.fromString(ICaseKitConstants.UUID_SERVICE);
    private static final UUID characterNotify = UUID.fromString(ICaseKitConstants.UUID_CHARACTERISTIC_READ_FIFO);
    private static final UUID characterWrite = UUID.fromString(ICaseKitConstants.UUID_CHARACTERISTIC_WRITE_FIFO);

    /**
     * Receiver for device events. It is set by enableNotify and cleared by disableNotify, and it
     * is read into a local once per event before posting, so a listener swapped meanwhile does not
     * change an event already posted.
     */
    private IDeviceNotify mDeviceNotifyListener;

    /**
     * mBindDevice is flipped before a bind or unbind request is sent and restored on error, so a
     * second call while one is pending is rejected. mNotifyEnable works the same way for
     * enableNotify and disableNotify.
     */
    private boolean mBindDevice = false;
    private boolean mNotifyEnable = false;

    /**
     * On disconnect, both flags are cleared so bind and notify can be redone on the next
     * connection. cacheBuffer is emptied so fragments of an interrupted reply are not prefixed to
     * the next one.
     */
    private IBleConnectListener mBleConnectListener = new IBleConnectListener() {
        @Override
        public void onConnectStatusChanged(boolean connected) {
            if (!connected) {
                mBindDevice = false;
                mNotifyEnable = false;
                cacheBuffer.setLength(0);
            }
        }

        @Override
        public void onBleStatusChanged(boolean enabled) {

        }
    };

    /**
     * Reassembles and dispatches replies. A reply may span several packets, and only a packet
     * ending in the NUL character completes it. Example: for packets A and B where only B ends in
     * NUL, A is cached and then A plus B is decoded as one string.
     */
    private IBleNotifyListener mNotifyListener = new IBleNotifyListener() {
        @Override
        public void onNotify(UUID service, UUID characteristic, byte[] byteValue) {
            try {
                // Packets are kept byte for byte as ISO-8859-1 chars; the whole reply is decoded
                // with the platform default charset.
                String content = new String(byteValue, "ISO-8859-1");
                // Empty packets are ignored without touching the cache.
                if (!TextUtils.isEmpty(content)) {
                    if (!content.endsWith("\0")) {
                        ICaseKitLog.w("result not complete, wait next package");
                        cacheBuffer.append(content);
                        return;
                    }
                    //result完整了，拼接之前的缓存
                    final String cacheContent = cacheBuffer.toString();
                    final String contentTrim;
                    if (!TextUtils.isEmpty(cacheContent)) {
                        // The cached chars are turned back into their original bytes with
                        // ISO-8859-1, so a character whose bytes were split across packets is
                        // decoded whole. trim also removes the trailing NUL, since its code is
                        // below the space character.
                        contentTrim = new String((cacheContent + content).getBytes("ISO-8859-1")).trim();
                    } else {
                        // A reply that fits in one packet is decoded straight from its bytes.
                        contentTrim = new String(byteValue).trim();
                    }
                    // The cache is cleared before parsing, so a reply that fails to parse still
                    // does not leak into the next one.
                    cacheBuffer.setLength(0); //clear cache
                    ICaseKitLog.d("onNotify, after handle: " + contentTrim);
                    final BaseResponse baseResponse = GsonUtil.jsonStrToObj(contentTrim, BaseResponse.class);
                    // A reply with optNum 0 is handled as an event the device sends on its own,
                    // with no request waiting for it.
                    if (baseResponse.optNum == 0) {
                        //hardware notify
                        ICaseKitLog.d("receive device notify");
                        final IDeviceNotify notifyListener = mDeviceNotifyListener;
                        if (notifyListener != null) {
                            ICaseKitContext.post(new Runnable() {
                                @Override
                                public void run() {
                                    handleNotifyCallback(contentTrim, notifyListener);
                                }
                            });
                        }
                        // Events never reach apiListenerMap, even when no notify listener is set.
                        return;
                    }
                    //api call
                    final String key = generateApiListenerKey(baseResponse.optNum, service);
                    final IAbilityListener listener = apiListenerMap.get(key);
                    if (null != listener) {
                        ICaseKitContext.post(new Runnable() {
                            @Override
                            public void run() {
                                // The full reply is parsed again, into the concrete response type
                                // chosen by its opt value; the first pass only read opt and
                                // optNum.
                                BaseResponse resp = ResponseFactory.parseResponse(baseResponse.opt, contentTrim);
                                //noinspection unchecked
                                listener.onResponse(resp);
                                // Most requests get one reply, so the listener is removed after
                                // it. A file-list reply keeps the listener until one arrives with
                                // isLast equal to 1. For example, replies with isLast 0, 0, 1 give
                                // three onResponse calls and one removal.
                                if (!(resp instanceof FileListResp)) {
                                    unregisterApiListener(key);
                                } else {
                                    //文件列表会多次回复(列表过大)
                                    int isLast = ((FileListResp) resp).isLast;
                                    if (isLast == 1) {
                                        unregisterApiListener(key);
                                    }
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // On a decode or parse error the reply is printed and dropped, and any pending
                // listener stays registered.
                e.printStackTrace();
            }
        }
    };
    /**
     * Pending request listeners, keyed by service and optNum. Entries are added by commonRequest
     * and removed from write callbacks and from posted reply handlers.
     */
    private Map<String, IAbilityListener> apiListenerMap = new ConcurrentHashMap<>();
    /**
     * Holds the chars of an incomplete reply, one char per byte, until a packet ending in NUL
     * arrives or the link drops.
     */
    private StringBuilder cacheBuffer = new StringBuilder();

    /**
     * Registers for connection changes at construction, so disconnects reset state even before
     * notify is enabled.
     */
    public DeviceAbility() {
        BleConnectManager.getInstance().registerBleConnectListener(mBleConnectListener);
    }

    /**
     * A bind that is pending or done makes a second call report onError at once. Otherwise the
     * device is marked bound before sending, and that is undone if the request fails. listener
     * must be non-null.
     */
    private void bindDevice(UserInfoReq request, final IAbilityListener<UserInfoResp> listener) {
        if (!mBindDevice) {
            mBindDevice = true;
            ICaseKitLog.d("bindDevice: " + request.getRequestText());
            commonRequest(request, new IAbilityListener<UserInfoResp>() {
                @Override
                public void onError() {
                    mBindDevice = false;
                    listener.onError();
                }

                @Override
                public void onResponse(UserInfoResp response) {
                    mBindDevice = true;
                    listener.onResponse(response);
                }
            });
        } else {
            ICaseKitLog.e("allready bind device!");
            listener.onError();
        }
    }

    /**
     * The listener is registered before writing so a fast reply finds it. A second request with
     * the same optNum replaces the earlier listener, which then gets no reply. A write code of 0
     * means sent, and the listener then waits for the reply through the notify handler, so nothing
     * arrives unless enableNotify succeeded. Any nonzero code reports onError and removes the key.
     */
    private void commonRequest(final BaseRequest request, final IAbilityListener listener) {
        try {
            ICaseKitLog.d("commonRequest: " + request.getRequestText());
            registerApiListener(request.optNum, service, listener);
            BleConnectManager.getInstance().write(service, characterWrite, request.getBytes(), new IBleGeneralResponse() {
                @Override
                public void onResponse(int code, Bundle data) {
                    if (code != 0) {
                        //回调错误
                        listener.onError();
                        unregisterApiListener(request.optNum, service);
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
            // Thrown by request.getBytes(); the listener is told onError.
            e.printStackTrace();
            listener.onError();
        }
    }

    private String generateApiListenerKey(int optNum, UUID service) {
        // The key is the service UUID text, an underscore, then optNum; for optNum 12 it is the
        // UUID text followed by _12.
        return String.format("%s_%d", service, optNum);
    }

    /**
     * Parses the reply again as NotifyResponse and calls the one IDeviceNotify method matching its
     * opt value, passing only the fields that event uses. Any opt not listed is ignored. Runs in
     * the posted runnable, not in the BLE callback.
     */
    private void handleNotifyCallback(String content, IDeviceNotify callback) {
        NotifyResponse response = GsonUtil.jsonStrToObj(content, NotifyResponse.class);
        switch (response.opt) {
            case 81001:
                callback.onRecordStatus(response.fileName, response.status);
                break;
            case 81002:
                callback.onDiskFullStatus(response.diskFull);
                break;
            case 81003:
                callback.onChargingStatus(response.status);
                break;
            case 81004:
                callback.onBatteryStatus(response.batLevel);
                break;
            case 81005:
                callback.onSliceAudio(response.fileName);
                break;
            case 81006:
                callback.onOTAStatus(response.status);
                break;
            case 81007:
                callback.onCheckUserId();
                break;
            case 81008:
                callback.onPowerOff(response.reason);
                break;
            case 81009:
                callback.onUploadFileError(response.fileName, response.errCode);
                break;
            case 81010:
                callback.onBatteryTempStatus(response.batTemp);
                break;
            case 81011:
                callback.onDiskMountStatus(response.status);
                break;
            case 82019:
                callback.onMicStatus(response.status);
                break;
        }
    }

    private void registerApiListener(int optNum, UUID service, IAbilityListener listener) {
        String key = generateApiListenerKey(optNum, service);
        // put overwrites any listener already held under the same key.
        apiListenerMap.put(key, listener);
    }

    /**
     * Mirrors bindDevice: it rejects the call when not bound, otherwise clears the flag before
     * sending and sets it back if the request fails.
     */
    private void unBindDevice(UserInfoReq request, final IAbilityListener<UserInfoResp> listener) {
        if (mBindDevice) {
            mBindDevice = false;
            ICaseKitLog.d("bindDevice: " + request.getRequestText());
            commonRequest(request, new IAbilityListener<UserInfoResp>() {
                @Override
                public void onResponse(UserInfoResp response) {
                    mBindDevice = false;
                    listener.onResponse(response);
                }

                @Override
                public void onError() {
                    mBindDevice = true;
                    listener.onError();
                }
            });
        } else {
            ICaseKitLog.e("not bind device!");
            listener.onError();
        }
    }

    /**
     * Both overloads end in the String one; removing a key that is not present does nothing.
     */
    private void unregisterApiListener(int optNum, UUID service) {
        String key = generateApiListenerKey(optNum, service);
        unregisterApiListener(key);
    }

    private void unregisterApiListener(String key) {
        apiListenerMap.remove(key);
    }

    /**
     * This and the other request methods below log the request text and pass it to commonRequest;
     * the listener gets either the parsed reply or onError.
     */
    @Override
    public void ctrlRecord(RecordCtrlReq request, IAbilityListener<RecordCtrlResp> listener) {
        ICaseKitLog.d("ctrlRecord: " + request.getRequestText());
        commonRequest(request, listener);
    }

    @Override
    public void debugMode(DebugModeReq request, IAbilityListener<DebugModeResp> listener) {
        ICaseKitLog.d("debugMode: " + request.getRequestText());
        commonRequest(request, listener);
    }

    @Override
    public void deleteFile(DeleteFileReq request, IAbilityListener<DeleteFileResp> listener) {
        ICaseKitLog.d("deleteFile: " + request.getRequestText());
        commonRequest(request, listener);
    }

    @Override
    public void disableNotify(final IBleResponse callback) {
        // If notify is not enabled, this does nothing and never calls callback. The flag and
        // listener are cleared before the asynchronous unnotify, so events arriving meanwhile are
        // not forwarded.
        if (mNotifyEnable) {
            mNotifyEnable = false;
            final IDeviceNotify previousListener = mDeviceNotifyListener;
            mDeviceNotifyListener = null;
            BleConnectManager.getInstance().unnotify(service, characterNotify, new IBleGeneralResponse() {
                @Override
                public void onResponse(int code, Bundle data) {
                    // The notify listener is removed only if unnotify succeeds. If unnotify fails,
                    // the flag and the device listener are restored and replies are still routed.
                    if (code != 0) {
                        mNotifyEnable = true;
                        mDeviceNotifyListener = previousListener;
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
    public void enableNotify(final IBleResponse callback, IDeviceNotify listener) {
        // If notify is already enabled or pending, the call is ignored and callback is never
        // called. The listener is stored before the asynchronous notify call. The reply handler is
        // registered only on code 0; on failure, only the flag is reset.
        if (!mNotifyEnable) {
            mNotifyEnable = true;
            mDeviceNotifyListener = listener;
            BleConnectManager.getInstance().notify(service, characterNotify, new IBleGeneralResponse() {
                @Override
                public void onResponse(int code, Bundle data) {
                    if (code != 0) {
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

    @Override
    public void getFileInfo(FileInfoReq request, IAbilityListener<FileInfoResp> listener) {
        ICaseKitLog.d("getFileInfo: " + request.getRequestText());
        commonRequest(request, listener);
    }

    /**
     * One request can produce several FileListResp calls to the listener, ending with the one
     * whose isLast is 1.
     */
    @Override
    public void getFileList(FileListReq request, IAbilityListener<FileListResp> listener) {
        ICaseKitLog.d("getFileList: " + request.getRequestText());
        commonRequest(request, listener);
    }

    @Override
    public void getSystemInfo(SysInfoReq request, IAbilityListener<SysInfoResp> listener) {
        ICaseKitLog.d("getSystemInfo: " + request.getRequestText());
        commonRequest(request, listener);
    }

    @Override
    public void powerOff(PowerOffReq request, IAbilityListener<PowerOffResp> listener) {
        ICaseKitLog.d("powerOff: " + request.getRequestText());
        commonRequest(request, listener);
    }

    @Override
    public void reboot(RebootReq request, IAbilityListener<RebootResp> listener) {
        ICaseKitLog.d("reboot: " + request.getRequestText());
        commonRequest(request, listener);
    }

    @Override
    public void renameFile(RenameFileReq request, IAbilityListener<RenameFileResp> listener) {
        ICaseKitLog.d("renameFile: " + request.getRequestText());
        commonRequest(request, listener);
    }

    @Override
    public void restoreFactory(ReFactoryReq request, IAbilityListener<ReFactoryResp> listener) {
        ICaseKitLog.d("restoreFactory: " + request.getRequestText());
        commonRequest(request, listener);
    }

    @Override
    public void saveOriginAudio(OriginAudioReq request, IAbilityListener<OriginAudioResp> listener) {
        ICaseKitLog.d("saveOriginAudio: " + request.getRequestText());
        commonRequest(request, listener);
    }

    @Override
    public void setBleSpeed(BleSpeedReq request, IAbilityListener<BleSpeedResp> listener) {
        ICaseKitLog.d("setBleSpeed: " + request.getRequestText());
        commonRequest(request, listener);
    }

    @Override
    public void setOtaMode(OtaModeReq request, IAbilityListener<OtaModeResp> listener) {
        ICaseKitLog.d("setOtaMode: " + request.getRequestText());
        commonRequest(request, listener);
    }

    @Override
    public void setRecordSplitInterval(RecordSplitReq request, IAbilityListener<RecordSplitResp> listener) {
        ICaseKitLog.d("setRecordSplitInterval: " + request.getRequestText());
        commonRequest(request, listener);
    }

    @Override
    public void setSystemTime(SysTimeReq request, IAbilityListener<SysTimeResp> listener) {
        ICaseKitLog.d("setSystemTime: " + request.getRequestText());
        commonRequest(request, listener);
    }

    @Override
    public void setUserInfo(UserInfoReq request, IAbilityListener<UserInfoResp> listener) {
        // Any nonzero unbind value takes the unbind path and 0 binds; both paths check and flip
        // mBindDevice.
        if (request.unbind != 0) {
            unBindDevice(request, listener);
        } else {
            bindDevice(request, listener);
        }
    }

    @Override
    public void switchMic(MicSwitchReq request, IAbilityListener<MicSwitchResp> listener) {
        ICaseKitLog.d("switchMic: " + request.getRequestText());
        commonRequest(request, listener);
    }

    /**
     * Events with opt 81009 go to onUploadFileError on the IDeviceNotify listener, not to this
     * listener.
     */
    @Override
    public void uploadFile(UploadFileReq request, IAbilityListener<UploadFileResp> listener) {
        ICaseKitLog.d("uploadFile: " + request.getRequestText());
        commonRequest(request, listener);
    }
}
