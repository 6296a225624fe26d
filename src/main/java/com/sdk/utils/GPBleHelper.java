/*
 * Builds and queues the commands sent to the BLE device. Each command method puts an "opt" code
 * and a fresh "optNum" in a map, turns it into a packet string with
 * RequestDataPacket.getRequestData, and wraps it in a RequestParam carrying that optNum and the
 * caller's callback. It then passes the request to sendRequestData, which queues it on BleReqQueue
 * unless the push barrier is set. Scan and connection calls go straight to BleHelpUtils, and the
 * listener setters register on BleReqQueue; the single instance comes from getInstance.
 */
package com.sdk.utils;

import android.content.Context;

import com.sdk.bean.RequestDataPacket;
import com.sdk.bean.RequestParam;
import com.sdk.common.consts.BleConstants;
import com.sdk.common.consts.ErrorCode;
import com.sdk.common.util.BleLog;
import com.sdk.interfaceview.BatteryTempListener;
import com.sdk.interfaceview.BleAudioDataCallback;
import com.sdk.interfaceview.BleResultCallback;
import com.sdk.interfaceview.ChargingNotifyListener;
import com.sdk.interfaceview.CheckUserIdListener;
import com.sdk.interfaceview.ConnectResultCallback;
import com.sdk.interfaceview.DeviceLogNotifyListener;
import com.sdk.interfaceview.DevicePowerOffListener;
import com.sdk.interfaceview.DiskMountListener;
import com.sdk.interfaceview.FileDataCallback;
import com.sdk.interfaceview.FileGetCallback;
import com.sdk.interfaceview.FileUploadFailListener;
import com.sdk.interfaceview.FullDiskListener;
import com.sdk.interfaceview.LowBatteryListener;
import com.sdk.interfaceview.MicStatusListener;
import com.sdk.interfaceview.NewRecFileNotifyListener;
import com.sdk.interfaceview.OtaNotifyListener;
import com.sdk.interfaceview.RecordStateListener;
import com.sdk.interfaceview.RestartListener;
import com.sdk.interfaceview.ScanResultListener;
import com.sdk.queue.BleReqQueue;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class GPBleHelper {
    private static final String TAG = GPBleHelper.class.getSimpleName();
    /**
     * While true, sendRequestData drops every command with only a log line, and the callback of a
     * dropped request is not invoked there.
     */
    private boolean isPushBarrier;//ota过程中不允许业务继续下发指令
    /**
     * Next optNum to hand out; starts at 1 and is advanced only through getOptNum.
     */
    private AtomicInteger mOptNum = new AtomicInteger(1);

    //单例模式
    private static class SingInstance {
        private static GPBleHelper instance = new GPBleHelper();
    }

    public static GPBleHelper getInstance() {
        return SingInstance.instance;
    }

    /**
     * Returns the current counter and then advances it; once the returned value reaches 0xfffe the
     * counter is reset to 1, so values run from 1 to 0xfffe and wrap. Example: a call returning
     * 0xfffe leaves the counter at 1, so the next call returns 1. synchronized keeps the increment
     * and the reset together between callers, and the log prints the next value rather than the
     * one returned.
     */
    private synchronized int getOptNum() {
        int incrementNum = mOptNum.getAndIncrement();
        if (incrementNum >= 0xfffe) {
            mOptNum.set(1);
        }
        BleLog.d(TAG, "getOptNum " + mOptNum);
        return incrementNum;
    }

    /**
     * Every command method in this class ends here, so the barrier check lives in this one place.
     */
    private void sendRequestData(RequestParam req) {
        BleLog.d(TAG, "request sendRequestData");
        if (!isPushBarrier()) {
            BleReqQueue.getInstance().addRequest(req);
        } else {
            BleLog.d(TAG, "ota pushing, return");
        }
    }

    /**
     * Only forwards the Context; no state of this class is touched.
     */
    public void init(Context context) {
        BleHelpUtils.getInstance().init(context);
    }

    public boolean isPushBarrier() {
        return isPushBarrier;
    }

    /**
     * Requests dropped while the barrier is on are not stored, so clearing it does not resend
     * them.
     */
    public void setPushBarrier(boolean pushBarrier) {
        isPushBarrier = pushBarrier;
    }

    /**
     * 开始扫描设备
     *
     * @param resultListener
     */
    public void startScan(ScanResultListener resultListener) {
        // Scan and connection methods keep no state here and do not pass through sendRequestData,
        // so the push barrier does not affect them.
        BleHelpUtils.getInstance().startScan(resultListener);
    }

    /**
     * 停止扫描设备
     */
    public void stopScan() {
        BleHelpUtils.getInstance().stopScan();
    }

    /**
     * 连接指定地址的蓝牙设备
     *
     * @param address          物理蓝牙地址
     * @param connectCallback
     */
    public void connect(String address, ConnectResultCallback connectCallback) {
        BleHelpUtils.getInstance().connect(address, connectCallback);
    }

    /**
     * 判断蓝牙连接状态
     *
     * @return bool 返回连接状态结果
     */
    public boolean isBleConnected() {
        // GPFileHelper uses this same check before it asks for a file.
        return BleHelpUtils.getInstance().isBleConnected();
    }

    /**
     * 断开蓝牙设备连接
     */
    public void disconnect() {
        BleHelpUtils.getInstance().disconnect();
    }

    /**
     * 设置蓝牙录音状态变化监听
     */
    public void setRecordNotifyListener(RecordStateListener stateListener) {
        // Like the other listener setters, this stores nothing in this class; BleReqQueue holds
        // the listener.
        BleReqQueue.getInstance().setRecordStateListener(stateListener);
    }

    public void setDeviceTime(final BleResultCallback responseCallback) {
        // All six fields come from one Calendar snapshot of the phone's clock in the default time
        // zone, so they belong to the same instant.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added: March reads as 2 and is sent as 3.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        Map<String, Object> deviceTimeJson = new HashMap<>();
        deviceTimeJson.put("opt", BleConstants.OPT_SET_SYSTEM_TIME);
        // The same value goes into the packet and onto the RequestParam; each command draws its
        // own number from getOptNum.
        int optNum = getOptNum();
        deviceTimeJson.put("optNum" , optNum);
        deviceTimeJson.put("year", year);
        deviceTimeJson.put("mon", month);
        deviceTimeJson.put("day", day);
        deviceTimeJson.put("hour", hour);
        deviceTimeJson.put("min", minute);
        deviceTimeJson.put("sec", second);
        String deviceTimePacket = RequestDataPacket.getRequestData(deviceTimeJson);
        RequestParam request = new RequestParam.Builder()
                .param(deviceTimePacket)
                .callback(responseCallback)
                .optNum(optNum)
                .build();
        sendRequestData(request);
    }

    /**
     * A query with no parameters beyond opt and optNum.
     */
    public void getDeviceInfo(final BleResultCallback responseCallback) {
        Map<String, Object> deviceInfoJson = new HashMap<>();
        deviceInfoJson.put("opt", BleConstants.OPT_GET_SYSTEM_INFO);
        int optNum = getOptNum();
        deviceInfoJson.put("optNum" , optNum);
        String deviceInfoPacket = RequestDataPacket.getRequestData(deviceInfoJson);
        RequestParam request = new RequestParam.Builder()
                .param(deviceInfoPacket)
                .optNum(optNum)
                .callback(responseCallback)
                .build();
        sendRequestData(request);
    }

    /**
     * 设置蓝牙设备录音状态
     *
     * @param ctrl             1/开始 2/结束 0/上报文件信息 3/暂停
     * @param responseCallback 操作结果回调
     */
    public void setRecordCommand(int ctrl, final BleResultCallback responseCallback) {
        // Only ctrl values 0 to 3 are sent. Any other value sends nothing and reports ERROR_PARAM,
        // or does nothing at all when the callback is null, and no optNum is drawn on that path.
        if (1 == ctrl || 2 == ctrl || 0 == ctrl || 3 == ctrl) {
            Map<String, Object> recordCtrlJson = new HashMap<>();
            recordCtrlJson.put("opt", 82003);
            int optNum = getOptNum();
            recordCtrlJson.put("optNum" , optNum);
            recordCtrlJson.put("ctrl", ctrl);

            String recordCtrlPacket = RequestDataPacket.getRequestData(recordCtrlJson);
            RequestParam request = new RequestParam.Builder()
                    .param(recordCtrlPacket)
                    .callback(responseCallback)
                    .optNum(optNum)
                    .build();
            sendRequestData(request);
        } else if (null != responseCallback) {
            responseCallback.onError(ErrorCode.ERROR_PARAM);
        }
    }

    /**
     * 获取该蓝牙设备的存储列表
     *
     * @param responseCallback 操作结果回调
     */
    public void getFileList(final BleResultCallback responseCallback) {
        Map<String, Object> fileListMap = new HashMap<>();
        // The counter still advances, but the second put on "optNum" replaces this value with
        // BleConstants.GET_FILE_LIST_OPT_NUM, so the packet and the RequestParam both carry that
        // fixed constant and the drawn number is never sent.
        int optNum = getOptNum();
        fileListMap.put("opt", BleConstants.OPT_GET_AUDIO_FILE_LIST);
        fileListMap.put("optNum" , optNum);
        fileListMap.put("optNum" , BleConstants.GET_FILE_LIST_OPT_NUM);
        String fileListPacket = RequestDataPacket.getRequestData(fileListMap);
        RequestParam request = new RequestParam.Builder()
                .param(fileListPacket)
                .callback(responseCallback)
                .optNum(BleConstants.GET_FILE_LIST_OPT_NUM)
                .build();
        sendRequestData(request);
    }

    /**
     * 获取蓝牙设备某一文件的数据
     *
     * @param fileName          文件名
     * @param uploadChunkSize   包的大小
     * @param startChunk        起始包
     * @param endChunk          终止包(若不希望终止包的话可输入0)
     * @param responseCallback  操作结果回调
     */
    public void getFile(String fileName, int uploadChunkSize, int startChunk, int endChunk, final FileGetCallback responseCallback) {
        Map<String, Object> getFileJson = new HashMap<>();
        getFileJson.put("opt", BleConstants.OPT_START_FILE_UPLOAD_AUDIO);
        int optNum = getOptNum();
        // The callback learns the optNum before the request is queued, and is told it even when
        // the push barrier then drops the request.
        if (responseCallback != null) {
            responseCallback.onOptNumCallback(optNum);
        }
        getFileJson.put("optNum" , optNum);
        getFileJson.put("fileName", fileName);
        getFileJson.put("startChunk", startChunk);
        getFileJson.put("uploadChunkSize", uploadChunkSize);
        // An endChunk of 0 or less leaves the key out entirely; startChunk and uploadChunkSize are
        // always sent as given, without checks.
        if (endChunk > 0) {
            getFileJson.put("endChunk", endChunk);
        }

        String getFilePacket = RequestDataPacket.getRequestData(getFileJson);
        RequestParam request = new RequestParam.Builder()
                .param(getFilePacket)
                .callback(responseCallback)
                .optNum(optNum)
                .build();
        sendRequestData(request);
    }

    /**
     * 文件数据上报监听callback(获取文件时使用)
     *
     * @param fileDataCallback
     */
    public void setFileDataNotifyCallback(FileDataCallback fileDataCallback) {
        BleReqQueue.getInstance().setFileDataNotifyCallback(fileDataCallback);
    }

    /**
     * Pairs with setFileDataNotifyCallback; both act only on BleReqQueue.
     */
    public void removeFileDataNotifyCallback() {
        BleReqQueue.getInstance().removeFileDataNotifyCallback();
    }

    /**
     * Same request pattern with fileName as the only parameter; HashMap accepts a null name and it
     * is put in the map as is.
     */
    public void getOneFileInfo(String fileName, final BleResultCallback responseCallback) {
        Map<String, Object> oneFileInfoJson = new HashMap<>();
        oneFileInfoJson.put("opt", BleConstants.OPT_GET_FILE_INFO);
        oneFileInfoJson.put("fileName", fileName);
        int optNum = getOptNum();
        oneFileInfoJson.put("optNum" , optNum);
        String oneFileInfoPacket = RequestDataPacket.getRequestData(oneFileInfoJson);
        RequestParam request = new RequestParam.Builder()
                .param(oneFileInfoPacket)
                .optNum(optNum)
                .callback(responseCallback)
                .build();
        sendRequestData(request);
    }

    /**
     * The list object itself goes into the map, so how the names are written is up to
     * RequestDataPacket.getRequestData; an empty list is still sent.
     */
    public void deleteFiles(List<String> fileNames, final BleResultCallback responseCallback) {
        Map<String, Object> deleteFilesJson = new HashMap<>();
        deleteFilesJson.put("opt", BleConstants.OPT_DELETE_AUDIO_FILE);
        int optNum = getOptNum();
        deleteFilesJson.put("optNum" , optNum);
        deleteFilesJson.put("list", fileNames);
        String deleteFilesPacket = RequestDataPacket.getRequestData(deleteFilesJson);
        RequestParam request = new RequestParam.Builder()
                .param(deleteFilesPacket)
                .callback(responseCallback)
                .optNum(optNum)
                .build();
        sendRequestData(request);
    }

    /**
     * Both names are sent unchecked, so equal or null names are passed on as given.
     */
    public void reNameFile(String oldName, String newName, final BleResultCallback responseCallback) {
        Map<String, Object> renameFileJson = new HashMap<>();
        renameFileJson.put("opt", BleConstants.OPT_RENAME_AUDIO_FILE);
        int optNum = getOptNum();
        renameFileJson.put("optNum" , optNum);
        renameFileJson.put("oldName", oldName);
        renameFileJson.put("newName", newName);
        String renameFilePacket = RequestDataPacket.getRequestData(renameFileJson);
        RequestParam request = new RequestParam.Builder()
                .param(renameFilePacket)
                .callback(responseCallback)
                .optNum(optNum)
                .build();
        sendRequestData(request);
    }

    public void setCheckUserIdListener(CheckUserIdListener changeListener) {
        BleReqQueue.getInstance().setCheckUserIdListener(changeListener);
    }

    public void setBatteryTempListener(BatteryTempListener changeListener) {
        BleReqQueue.getInstance().setBatteryTempListener(changeListener);
    }

    public void setNewRecFileNotifyListener(NewRecFileNotifyListener changeListener) {
        BleReqQueue.getInstance().setNewRecFileNotifyListener(changeListener);
    }

    /**
     * Binding and unbinding share one opt code: "unbind" = 1 is added only when isBind is false,
     * while userId and the string "0" for audType are always sent. Example: isBind false sends
     * userId, audType and unbind 1; isBind true sends only the first two.
     */
    public void setDeviceBind(String userId, boolean isBind, final BleResultCallback responseCallback) {
        Map<String, Object> deviceBindJson = new HashMap<>();
        deviceBindJson.put("opt", BleConstants.OPT_SET_SYSTEM_INFO);
        int optNum = getOptNum();
        deviceBindJson.put("optNum" , optNum);
        deviceBindJson.put("userId", userId);
        deviceBindJson.put("audType", "0");
        if(!isBind){
            deviceBindJson.put("unbind", 1);
        }
        String deviceBindPacket = RequestDataPacket.getRequestData(deviceBindJson);
        RequestParam request = new RequestParam.Builder()
                .param(deviceBindPacket)
                .callback(responseCallback)
                .optNum(optNum)
                .build();
        sendRequestData(request);
    }

    /**
     * ctrl is a String here and is sent as text, unlike the int ctrl of setRecordCommand; this
     * method does not set the push barrier itself.
     */
    public void startOta(String ctrl, final BleResultCallback responseCallback) {
        Map<String, Object> startOtaJson = new HashMap<>();
        startOtaJson.put("opt", BleConstants.OPT_OTA_START);
        int optNum = getOptNum();
        startOtaJson.put("optNum" , optNum);
        startOtaJson.put("ctrl", ctrl);
        String startOtaPacket = RequestDataPacket.getRequestData(startOtaJson);
        RequestParam request = new RequestParam.Builder()
                .param(startOtaPacket)
                .callback(responseCallback)
                .optNum(optNum)
                .build();
        sendRequestData(request);
    }

    /**
     * Same shape as startOta: the string ctrl is passed through without checks.
     */
    public void setDebug(String ctrl, final BleResultCallback responseCallback) {
        Map<String, Object> debugJson = new HashMap<>();
        debugJson.put("opt", BleConstants.PROTO_OPT_APP_OPEN_DEV_LOG);
        int optNum = getOptNum();
        debugJson.put("optNum" , optNum);
        debugJson.put("ctrl", ctrl);
        String debugPacket = RequestDataPacket.getRequestData(debugJson);
        RequestParam request = new RequestParam.Builder()
                .param(debugPacket)
                .callback(responseCallback)
                .optNum(optNum)
                .build();
        sendRequestData(request);
    }

    /**
     * 设置是否回填输入的音频数据
     * @param responseCallback 操作结果回调
     */
    public void setOriginAudio(int switchNum, final BleResultCallback responseCallback) {
        // switchNum is sent unchecked under the key "switch".
        Map<String, Object> recordCtrlJson = new HashMap<>();
        recordCtrlJson.put("opt", 82012);
        int optNum = getOptNum();
        recordCtrlJson.put("optNum" , optNum);
        recordCtrlJson.put("switch", switchNum);

        String recordCtrlPacket = RequestDataPacket.getRequestData(recordCtrlJson);
        RequestParam request = new RequestParam.Builder()
                .param(recordCtrlPacket)
                .callback(responseCallback)
                .optNum(optNum)
                .build();
        sendRequestData(request);
    }

    /**
     * 设置音频切换特定参数模式
     * @param responseCallback 操作结果回调
     */
    public void setMic(int micSwitchNum, final BleResultCallback responseCallback) {
        // micSwitchNum is passed through as given, with no range enforced here.
        Map<String, Object> recordCtrlJson = new HashMap<>();
        recordCtrlJson.put("opt", BleConstants.PROTO_OPT_APP_MIC_SWITCH);
        int optNum = getOptNum();
        recordCtrlJson.put("optNum" , optNum);
        recordCtrlJson.put("micSwitchNum", micSwitchNum);

        String recordCtrlPacket = RequestDataPacket.getRequestData(recordCtrlJson);
        RequestParam request = new RequestParam.Builder()
                .param(recordCtrlPacket)
                .callback(responseCallback)
                .optNum(optNum)
                .build();
        sendRequestData(request);
    }

    /**
     * 设置麦克风状态监听
     * @param listener
     */
    public void setMicStatusListener(MicStatusListener listener) {
        BleReqQueue.getInstance().setMicStatusListener(listener);
    }

    /**
     * 设置分段时间
     * @param responseCallback 操作结果回调
     */
    public void setFileSplit(int timeSplit, final BleResultCallback responseCallback) {
        // timeSplit is sent as given, with no range check here.
        Map<String, Object> recordCtrlJson = new HashMap<>();
        recordCtrlJson.put("opt", BleConstants.PROTO_OPT_APP_FILE_TIME_SPLIT);
        int optNum = getOptNum();
        recordCtrlJson.put("optNum" , optNum);
        recordCtrlJson.put("timeSplit", timeSplit);

        String recordCtrlPacket = RequestDataPacket.getRequestData(recordCtrlJson);
        RequestParam request = new RequestParam.Builder()
                .param(recordCtrlPacket)
                .callback(responseCallback)
                .optNum(optNum)
                .build();
        sendRequestData(request);
    }

    /**
     * 设置重启
     * @param responseCallback 操作结果回调
     */
    public void setRestart(final BleResultCallback responseCallback) {
        // Carries only opt and optNum, like resetDevice but with its own opt code.
        Map<String, Object> recordCtrlJson = new HashMap<>();
        recordCtrlJson.put("opt", BleConstants.PROTO_OPT_APP_DEV_REBOOT);
        int optNum = getOptNum();
        recordCtrlJson.put("optNum" , optNum);

        String recordCtrlPacket = RequestDataPacket.getRequestData(recordCtrlJson);
        RequestParam request = new RequestParam.Builder()
                .param(recordCtrlPacket)
                .callback(responseCallback)
                .optNum(optNum)
                .build();
        sendRequestData(request);
    }

    /**
     * 设置重启监听
     * @param listener
     */
    public void setRestartListener(RestartListener listener) {
        BleReqQueue.getInstance().setRestartListener(listener);
    }

    /**
     * 设置通话模式自动关机时间
     * @param powerOffTime  0/不关机, >=60/秒
     * @param responseCallback 操作结果回调
     */
    public void setShutdownTime(int powerOffTime, final BleResultCallback responseCallback) {
        // powerOffTime is placed in the packet as given, with no range check here.
        Map<String, Object> recordCtrlJson = new HashMap<>();
        recordCtrlJson.put("opt", BleConstants.OPT_SET_SHUTDOWN_TIME);
        int optNum = getOptNum();
        recordCtrlJson.put("optNum" , optNum);
        recordCtrlJson.put("powerOffTime", powerOffTime);

        String recordCtrlPacket = RequestDataPacket.getRequestData(recordCtrlJson);
        RequestParam request = new RequestParam.Builder()
                .param(recordCtrlPacket)
                .callback(responseCallback)
                .optNum(optNum)
                .build();
        sendRequestData(request);
    }

    /**
     * 设置蓝牙速率
     * @param responseCallback 操作结果回调
     */
    public void setBleRate(int level, final BleResultCallback responseCallback) {
        // level is sent unchecked.
        Map<String, Object> recordCtrlJson = new HashMap<>();
        recordCtrlJson.put("opt", BleConstants.PROTO_OPT_APP_SET_BLE_RATE);
        int optNum = getOptNum();
        recordCtrlJson.put("optNum" , optNum);
        recordCtrlJson.put("level", level);

        String recordCtrlPacket = RequestDataPacket.getRequestData(recordCtrlJson);
        RequestParam request = new RequestParam.Builder()
                .param(recordCtrlPacket)
                .callback(responseCallback)
                .optNum(optNum)
                .build();
        sendRequestData(request);
    }

    /**
     * 设置低电量监听
     */
    public void setLowBatteryListener(LowBatteryListener listener) {
        BleReqQueue.getInstance().setLowBatteryListener(listener);
    }

    /**
     * 设置设备日志通知监听
     */
    public void setLogNotifyListener(DeviceLogNotifyListener logNotifyListener) {
        BleReqQueue.getInstance().setLogNotifyListener(logNotifyListener);
    }
    /**
     * 设置文件上传失败监听
     */
    public void setFileUploadFailListener(FileUploadFailListener listener) {
        BleReqQueue.getInstance().setFileUploadFailListener(listener);
    }
    /**
     * 设置充电状态通知监听
     */
    public void setChargingNotifyListener(ChargingNotifyListener listener) {
        BleReqQueue.getInstance().setChargingNotifyListener(listener);
    }
    /**
     * 设置设备关机监听
     */
    public void setDevicePowerOffListener(DevicePowerOffListener listener) {
        BleReqQueue.getInstance().setDevicePowerOffListener(listener);
    }
    /**
     * Like the other setters above, these two only pass the listener on to BleReqQueue.
     */
    public void setFullDiskListener(FullDiskListener listener) {
        BleReqQueue.getInstance().setFullDiskListener(listener);
    }
    public void setDiskMountListener(DiskMountListener listener) {
        BleReqQueue.getInstance().setDiskMountListener(listener);
    }

    /**
     * 设置OTA通知变化监听
     */
    public void addOtaNotifyListener(OtaNotifyListener otaNotifyListener) {
        // Uses add and remove rather than set, so the caller removes the same instance it added.
        BleReqQueue.getInstance().addOtaNotifyListener(otaNotifyListener);
    }

    /**
     * 移除OTA通知变化监听
     */
    public void removeOtaNotifyListener(OtaNotifyListener otaNotifyListener) {
        BleReqQueue.getInstance().removeOtaNotifyListener(otaNotifyListener);
    }

    /**
     * 设置回音消除音频数据回调
     * @param callback
     */
    public void setAudioDataCallback(BleAudioDataCallback callback) {
        BleReqQueue.getInstance().setAudioDataCallback(callback);
    }

    /**
     * 移除回音消除音频数据回调
     */
    public void removeAudioDataCallback() {
        BleReqQueue.getInstance().removeAudioDataCallback();
    }

    /**
     * Logged at error level and forwarded to BleReqQueue; no command packet is built, so the push
     * barrier does not apply.
     */
    public void stopAudioData() {
        BleLog.e(TAG, "stopAudioData");
        BleReqQueue.getInstance().stopAudioData();
    }

    /**
     * 上电重启
     *
     * @param responseCallback 操作结果回调
     */
    public void resetDevice(final BleResultCallback responseCallback) {
        // No parameters beyond opt and optNum.
        Map<String, Object> resetDeviceJson = new HashMap<>();
        resetDeviceJson.put("opt", BleConstants.OPT_APP_RESET_DEVICES);
        int optNum = getOptNum();
        resetDeviceJson.put("optNum" , optNum);

        String resetDevicePacket = RequestDataPacket.getRequestData(resetDeviceJson);
        RequestParam request = new RequestParam.Builder()
                .param(resetDevicePacket)
                .callback(responseCallback)
                .optNum(optNum)
                .build();
        sendRequestData(request);
    }
}
