/*
 * Keeps one process-wide MQTT client built on BaseXIotClient. createInstance builds it on the
 * first call. Later calls replace it only when the params carry a non-empty device name that
 * differs from the one kept in the static deviceName. getInstance returns the current client or
 * null. destory disconnects and clears the static reference, so the next createInstance starts
 * over. Most other methods forward their arguments straight to the base class; disconnect() adds
 * handling by swallowing exceptions.
 */
package com.iflytek.xiot.client;

import android.content.Context;

import com.iflytek.xiot.client.core.XIotTopicCallback;
import com.iflytek.xiot.client.param.HashParam;
import com.iflytek.xiot.client.util.StringUtil;
import com.iflytek.xiot.client.util.XiotLog;
import com.iflytek.xiot.thirdparty.BaseXIotClient;

import org.eclipse.paho.client.mqttv3.IMqttConnectionListener;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONException;

public class XIotMqttClient extends BaseXIotClient {

    final static String TAG = XIotMqttClient.class.getSimpleName();


    private static XIotMqttClient instance = null;
    private static String deviceName = "";

    private XIotMqttClient(Context context, final HashParam params) throws MqttException {
        super(context, params);
    }

    /**
     * Traced cases: with an instance for "dev1", params naming "dev2" destroy it and build a new
     * one. An empty name, or one equal to the stored name, returns the existing instance and
     * ignores the rest of params and the context. The null check sits only in the first-creation
     * branch, so a null params with a live instance fails at getString.
     */
    public static XIotMqttClient createInstance(Context context, final HashParam params) throws XIotException {
        if (instance != null) {
            String name = (String) params.getString(XIotMqttConstants.DEVICE_NAME, "");
            if (!StringUtil.isEmpty(name)) {
                if (!deviceName.equals(name)) {
                    XiotLog.d(TAG, "deviceName is not equal to formal one, recreate");
                    try {
                        // The previous instance is disconnected and released before it is replaced.
                        instance.destory();
                        // If this constructor throws, instance stays null after destory while
                        // deviceName keeps the old name, so the next call takes the first-creation
                        // branch.
                        instance = new XIotMqttClient(context, params);
                        deviceName = (String) params.getString(XIotMqttConstants.DEVICE_NAME, "");
                    } catch (MqttException e) {
                        // Any MqttException from construction is reported as BAD_CLIENT_ID, and
                        // the original exception is not attached.
                        throw new XIotException(XIotDeviceErrorCode.BAD_CLIENT_ID, "bad client id");
                    }
                }
            }

            return instance;
        } else {
            if (params == null)
                throw new XIotException("params should not be null");
            try {
                instance = new XIotMqttClient(context, params);
                deviceName = (String) params.getString(XIotMqttConstants.DEVICE_NAME, "");
            } catch (MqttException e) {
                throw new XIotException(XIotDeviceErrorCode.BAD_CLIENT_ID, "bad client id");
            }
            return instance;
        }
    }

    /**
     * Null before the first successful createInstance and again after destory.
     */
    public static XIotMqttClient getInstance() {
        if (instance == null) {
            return null;
        }
        return instance;
    }

    /**
     * Errors from disconnect are logged and ignored, so the static reference is always cleared and
     * a later createInstance builds a fresh client.
     */
    public void destory() {
        XiotLog.d(TAG, "destory");

        try {
            disconnect();
        } catch (Exception e) {
            XiotLog.e(TAG, "disconnct", e);
        }

        synchronized (this) {
            instance = null;
        }
    }

    /**
     * Switches XiotLog debug output through a static call, so it affects logging for the whole
     * process, not just this client.
     */
    public void setDebugOn(boolean on) {
        XiotLog.setDebugLogging(on);
    }


    /**
     * 建立mqtt连接
     */
    @Override
    public void connect(IMqttConnectionListener callBack) throws XIotException {
        // None of the three connect overloads adds behavior to the base class; only the two timed
        // ones declare XIotTimeoutException.
        super.connect(callBack);
    }

    /**
     * 建立mqtt连接
     */
    @Override
    public void connect(long timeout, IMqttConnectionListener callBack) throws XIotException, XIotTimeoutException {
        super.connect(timeout, callBack);
    }

    /**
     * 建立mqtt连接
     */
    @Override
    public void connect(long timeout, boolean enableSpike, final IMqttConnectionListener callBack) throws XIotException, XIotTimeoutException {
        super.connect(timeout, enableSpike, callBack);
    }

    /**
     * 关闭连接
     */
    @Override
    public void disconnect() throws XIotException {
        // Unlike the timed overloads below, this one logs and swallows any exception from the base
        // disconnect, so callers never see one despite the throws clause.
        try {
            super.disconnect();
        } catch (Exception e) {
            XiotLog.e(TAG, "disconnect", e);
        }
    }

    /**
     * 关闭连接
     */
    @Override
    public void disconnect(long timeout) throws XIotException, XIotTimeoutException {
        super.disconnect(timeout);
    }

    /**
     * 关闭连接
     */
    @Override
    public void disconnect(long timeout, boolean cancelTasks) throws XIotException, XIotTimeoutException {
        super.disconnect(timeout, cancelTasks);
    }

    /**
     * 注册消息监听
     */
    @Override
    public void registerMsgListener(XIotTopicCallback onListener) {
        // The listener is handed over as given; it is not checked or stored here.
        super.registerMsgListener(onListener);
    }

    /**
     * 发布设备上报消息到云端
     *
     * @param message
     * @param params
     * @param cmdType
     * @return
     * @throws XIotException
     * @throws JSONException
     */
    @Override
    public String publishEvent(XIotMessage message, HashParam params, String cmdType) throws XIotException, JSONException {
        // Returns whatever String the base publishEvent produces; cmdType reaches the base call
        // without any check here.
        return super.publishEvent(message, params, cmdType);
    }

    /**
     * 发布命令到云端
     *
     * @param param
     * @param msgID
     * @param message
     * @param service
     * @param sync
     * @param complete
     * @throws XIotException
     * @throws JSONException
     */
    @Override
    public void publishCommands(HashParam param, String msgID, String message, String service, boolean sync,
                                RequestCommandCallBack complete) throws XIotException, JSONException {
        // sync and complete are passed through as given, so how they are honoured is decided
        // entirely by the base class.
        super.publishCommands(param, msgID, message, service, sync, complete);
    }

    /**
     * 发布属性消息到云端
     *
     * @param message
     * @param param
     * @throws XIotException
     * @throws JSONException
     */
    @Override
    public String publishProperty(XIotMessage message, HashParam param) throws XIotException, JSONException {
        return super.publishProperty(message, param);
    }

    /**
     * 发布属性设置回复到云端
     *
     * @param message
     * @throws XIotException
     */
    @Override
    public void publishProSetReply(XIotMessage message) throws XIotException {
        super.publishProSetReply(message);
    }

    /**
     * 发布属性请求回复到云端
     *
     * @param message
     * @param param
     * @throws XIotException
     */
    @Override
    public void publishProReqReply(XIotMessage message, HashParam param) throws XIotException {
        super.publishProReqReply(message, param);
    }

    @Override
    public void publishServiceReply(XIotMessage message, HashParam param, String service) throws XIotException {
        // Like the other reply methods, this adds no behavior; the service name goes straight to
        // the base call.
        super.publishServiceReply(message, param, service);
    }

    @Override
    public void setClientHeaderId(String clientHeaderId) {
        super.setClientHeaderId(clientHeaderId);
    }

    @Override
    public void setClientId(String clientId) {
        super.setClientId(clientId);
    }

    @Override
    public void setPassWord(String password) {
        super.setPassWord(password);
    }

    @Override
    public String getPassWord() {
        return super.getPassWord();
    }

    @Override
    public void updateCredentials(String userName, String password, String userToken) {
        super.updateCredentials(userName, password, userToken);
    }

    @Override
    public void setNumOfClientThreads(int numOfThreads) {
        // Here, and in the keep-alive, queue, retry, delay and timeout setters below, values are
        // forwarded without any range check.
        super.setNumOfClientThreads(numOfThreads);
    }

    @Override
    public int getNumOfClientThreads() {
        return super.getNumOfClientThreads();
    }

    @Override
    public void setKeepAliveInterval(int keepAlive) {
        super.setKeepAliveInterval(keepAlive);
    }

    @Override
    public int getKeepAliveInterval() {
        return super.getKeepAliveInterval();
    }

    @Override
    public void enableAutoSpike(boolean adaptive) {
        super.enableAutoSpike(adaptive);
    }

    @Override
    public void resetKeepAliveInterval(int keepAlive, XIotMqttCheckPingListener listener) throws XIotException {
        // Unlike setKeepAliveInterval, this variant takes a listener and declares XIotException.
        super.resetKeepAliveInterval(keepAlive, listener);
    }

    @Override
    public void setMaxOfflineQueueSize(int maxCount) {
        super.setMaxOfflineQueueSize(maxCount);
    }

    @Override
    public int getMaxOfflineQueueSize() {
        return super.getMaxOfflineQueueSize();
    }

    @Override
    public void setMaxConnectionRetries(int maxRetries) {
        super.setMaxConnectionRetries(maxRetries);
    }

    @Override
    public int getMaxConnectionRetries() {
        return super.getMaxConnectionRetries();
    }

    @Override
    public void setConnectionTimeout(int timeout) {
        super.setConnectionTimeout(timeout);
    }

    @Override
    public int getConnectionTimeout() {
        return super.getConnectionTimeout();
    }

    @Override
    public void setBaseRetryDelay(int baseDelay) {
        super.setBaseRetryDelay(baseDelay);
    }

    @Override
    public int getBaseRetryDelay() {
        return super.getBaseRetryDelay();
    }

    @Override
    public void setMaxRetryDelay(int maxDelay) {
        super.setMaxRetryDelay(maxDelay);
    }

    @Override
    public int getMaxRetryDelay() {
        return super.getMaxRetryDelay();
    }


    @Override
    public void setServerAckTimeout(int impDelay) {
        super.setServerAckTimeout(impDelay);
    }

    @Override
    public void setFirewarePath(String path) {
        super.setFirewarePath(path);
    }

    @Override
    public String getFirewarePath() {
        return super.getFirewarePath();
    }

    @Override
    public String getFirmwareVer() {
        return super.getFirmwareVer();
    }

    @Override
    public void setFirmwareVer(String ver) {
        super.setFirmwareVer(ver);
    }

    @Override
    public XIotConnectionStatus getConnectionStatus() {
        return super.getConnectionStatus();
    }

    @Override
    public int setRemoteConfigVer(String remoteConfigVer) {
        // The int result is whatever the base class returns for this version string.
        return super.setRemoteConfigVer(remoteConfigVer);
    }

    @Override
    public int getRemoteConfigVer() {
        return super.getRemoteConfigVer();
    }


    /**
     * 发布设备远程配置信息 响应 消息到云端
     *
     * @param message
     * @param param
     * @throws XIotException
     * @throws JSONException
     */
    @Override
    public void publishRemoteConfigReply(XIotMessage message, HashParam param) throws XIotException, JSONException {
        // Two publishRemoteConfigReply overloads exist. This one sends a message with params and
        // may throw JSONException; the one below sends a status code and text and declares no
        // checked exceptions.
        super.publishRemoteConfigReply(message, param);
    }


    /**
     * 发布远程配置的回应
     *
     * @param param
     * @param status
     * @param message
     */
    @Override
    public void publishRemoteConfigReply(HashParam param, int status, String message) {
        super.publishRemoteConfigReply(param, status, message);
    }
}
