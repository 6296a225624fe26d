/*
 * Runs an Android device's MQTT session with a cloud platform. The constructor derives a client
 * id, user name and HMAC password from the HashParam settings. connect() starts a ConnectThread
 * that resolves the broker host over HTTP, builds a fresh MqttConnectionImpl and connects it,
 * while the caller blocks on the connect task. Incoming messages reach dispatch(), which matches
 * them against the subscriptions map and runs sortMessage on the scheduled executor;
 * firmware-upgrade and remote-config notices are handled here and the rest go to the user's
 * XIotTopicCallback. The connection, subscriptions, devices and executor are shared:
 * onConnectionSuccess resubscribes what is stored, onConnectionClosed clears it, and
 * connectionClosedOnError schedules delayed reconnects.
 */
package com.iflytek.xiot.thirdparty;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.xiot.client.RequestCommandCallBack;
import com.iflytek.xiot.client.XIotConfig;
import com.iflytek.xiot.client.XIotConnectionStatus;
import com.iflytek.xiot.client.XIotDeviceErrorCode;
import com.iflytek.xiot.client.XIotException;
import com.iflytek.xiot.client.XIotMessage;
import com.iflytek.xiot.client.XIotMqttCheckPingListener;
import com.iflytek.xiot.client.XIotMqttConstants;
import com.iflytek.xiot.client.XIotQos;
import com.iflytek.xiot.client.XIotTimeoutException;
import com.iflytek.xiot.client.XIotTopic;
import com.iflytek.xiot.client.core.XIotTopicCallback;
import com.iflytek.xiot.client.param.HashParam;
import com.iflytek.xiot.client.param.XiotPayload;
import com.iflytek.xiot.client.util.EncryptUtil;
import com.iflytek.xiot.client.util.FileUtil;
import com.iflytek.xiot.client.util.Settings;
import com.iflytek.xiot.client.util.StringUtil;
import com.iflytek.xiot.client.util.XiotLog;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.IMqttConnectionListener;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract, so instances come from subclasses. The client passes itself to MqttConnectionImpl and
 * to every ClientTask.execute as the owning client. It also passes itself to ConnectThread as the
 * ClientCallback, so a connect failure comes back into connectionClosedOnError.
 */
public abstract class BaseXIotClient implements ClientCallback {
    private static final String logTag = BaseXIotClient.class.getSimpleName();
    /**
     * Created lazily by connect() and set back to null by onConnectionClosed. While it is null,
     * scheduleTask and scheduleRoutineTask throw ClientRuntimeException, so dispatch cannot hand
     * messages to sortMessage.
     */
    private ScheduledExecutorService executionService;

    protected Context context;
    /**
     * Cached application config version. getRemoteConfigVer refreshes it from the value
     * handleRemoteConfig stores in Settings.
     */
    protected int remoteConfigVer = 0;
    protected float remoteSysConfigVer = 0;
    /**
     * The timing fields below hold epoch milliseconds from System.currentTimeMillis. ConnectThread
     * sets heartbeat and connect-start times, and the reply methods and sortMessage subtract
     * startConTime to get elapsed values for net.
     */
    protected long heartbeatTime;
    protected long reconnectTime;
    protected long startHttpdnsTime;
    protected long startConTime;
    protected long conSucTime;
    protected String passWord;
    /**
     * Seconds since the epoch. acquireHeaderId sets it only when it has to compute an id, so it
     * stays 0 when a header id is supplied. clientId and the password both embed this same value,
     * so both must be rebuilt together (see resetClientIdandPaw).
     */
    protected long currentTimeStamp;
    protected XIotMessage willMessage;
    /**
     * Default download directory for firmware archives, ending in a slash. Paths built from it
     * still add a slash when a caller has set one without it.
     */
    protected String firewarePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/xiot/";
    protected String firmwareVer;
    protected XIotTopicCallback userCallback;
    /**
     * Diagnostic strings filled by sortMessage for service messages and by the service reply
     * methods (serial = milliseconds since startConTime).
     */
    protected DeviceAttributes net = new DeviceAttributes();
    private MqttConnection connection;
    protected String userName;
    protected String apiKey;
    protected String apiSecret;
    protected String secret;
    /**
     * Assigned once in the constructor and always MQTT_OVER_WEBSOCKET.
     */
    protected final ConnectionType connectionType;
    /**
     * Starts as the default host. parseDnsResult overwrites it with the first resolved address,
     * with any port stripped, before each connection is built.
     */
    protected String clientEndpoint;
    /**
     * Keyed by topic filter string. dispatch matches incoming topics against these keys, and
     * onConnectionSuccess resubscribes every value. The entries survive connection failures and
     * are only dropped by onConnectionClosed or unsubscribe.
     */
    private final ConcurrentMap<String, XIotTopic> subscriptions = new ConcurrentHashMap<String,XIotTopic>();
    /**
     * Activated on every connection success and deactivated on failure or close.
     * onConnectionClosed also empties the map.
     */
    private final ConcurrentMap<String, Device> devices = new ConcurrentHashMap<String, Device>();

    protected int numOfClientThreads = 1;
    /**
     * Values in milliseconds; connectionTimeout is the default wait for publish(message) and
     * subscribe(topic, boolean).
     */
    protected int connectionTimeout = 30 * 1000;
    protected int serverAckTimeout = 3 * 1000;
    protected int keepAliveInterval = 30 * 1000;

    /**
     * calculateRetryDelay uses maxConnectionRetries as a per-second multiplier rather than an
     * attempt limit. baseRetryDelay and maxRetryDelay are only stored and returned in this class.
     */
    protected int maxConnectionRetries = 8;
    protected int baseRetryDelay = 1 * 1000;
    protected int maxRetryDelay = 128 * 1000;

    protected int maxOfflineQueueSize = 64;
    protected boolean shouldRetry = true;

    /**
     * Handed to each new MqttConnectionImpl in ConnectThread, so it must be set before the connect
     * thread runs; connect() assigns it first.
     */
    private IMqttConnectionListener xiotConnectionListener = null;
    protected String clientId;
    /**
     * Holds a format template until the constructor fills in the product key and device name.
     * setPUBLISH_TOPIC replaces the formatted result outright.
     */
    private String publishTopic = XIotConfig.MQTT_PUBLISH_TOPIC;
    protected String dName;
    protected String headerId;
    protected String pdKey;
    /**
     * When non-null, acquireHeaderId returns it as-is instead of deriving an id from the device.
     */
    protected String clientHeaderId = null;
    /**
     * Incremented once per reconnect attempt in connectionClosedOnError and read by
     * calculateRetryDelay. This class never resets it except through setReconnNum.
     */
    private int reconnectCount = 0;
    private int currentKeepAliveInterval = 0;
    private int deStepInterval = 10 * 1000;
    private int currentPingFailedTimes = 0;

    public String getFirewarePath(){
        return firewarePath;
    }

    public XIotMessage getWillMessage(){
        return willMessage;
    }

    public long getCon_suc_time(){
        return conSucTime;
    }

    public DeviceAttributes getNet(){
        return net;
    }

    public void setCon_suc_time(long t){
        conSucTime = t;
    }

    public long getReconnect_time(){
       return reconnectTime;
    }

    public void serReconnect_time(long t){
        reconnectTime = t;
    }

    public void setReconnect_time(long t){
        reconnectTime = t;
    }

    public long getHreat_time(){
        return heartbeatTime;
    }

    public void setHreat_time(long t){
        heartbeatTime = t;
    }

    public long getStart_httpdns_time(){
        return startHttpdnsTime;
    }

    public void setStart_httpdns_time(long t){
        startHttpdnsTime = t;
    }

    public long getStart_con_time(){
        return startConTime;
    }

    public void setStart_con_time(long t){
        startConTime = t;
    }

    public int getReconnNum(){
        return reconnectCount;
    }

    public void setReconnNum(int reconn){
        reconnectCount = reconn;
    }

    public void setNet(DeviceAttributes net){
        this.net=net;
    }

    public String getPassWord(){
        return passWord;
    }

    public void setPassWord(String Paw){
        this.passWord=Paw;
    }

    public void setCurrentTimeStamp(long timeStamp){
        this.currentTimeStamp = timeStamp;
    }

    public long getCurrentTimeStamp(){
        return currentTimeStamp;
    }

    public void setCurrentPingFailedTimes(int time){
        currentPingFailedTimes = time;
    }

    public int getCurrentPingFailedTimes(){
        return currentPingFailedTimes;
    }

    public void setCurrentKeepAliveInterval(int currentKeepAliveInterval){
        this.currentKeepAliveInterval=currentKeepAliveInterval;
    }

    public int getCurrentKeepAliveInterval(){
        return currentKeepAliveInterval;
    }

    public void setDeStepInterval(int deStepInterval){
        this.deStepInterval=deStepInterval;
    }

    public void setFirewarePath(String path){
        this.firewarePath = path;
    }

    public void setFirmwareVer(String firmwareVer){
        this.firmwareVer = firmwareVer;
    }

    public String getFirmwareVer(){
        return firmwareVer;
    }

    public int getDeStepInterval(){
        return deStepInterval;
    }

    /**
     * Reads identity values from setValue and derives everything that depends on them. Order
     * matters: headerId must exist, with currentTimeStamp set by acquireHeaderId, before clientId
     * and the password are built. dName and pdKey must be assigned before subscribeDefaultTopic
     * and computePassword read them. Throws MqttException when the device name or product key is
     * empty.
     */
    protected BaseXIotClient(Context context, HashParam setValue)
            throws MqttException {

        hashParam = setValue;
        this.context = context;
        String deviceName = setValue.getString(XIotMqttConstants.DEVICE_NAME);
        String productKey = setValue.getString(XIotMqttConstants.PRODUCT_KEY);
        String secKey = setValue.getString(XIotMqttConstants.DEVICE_SECRET);
        XiotLog.d(logTag, "deviceName="+deviceName);
        apiKey = setValue.getString(XIotMqttConstants.API_KEY);
        apiSecret = setValue.getString(XIotMqttConstants.API_SECRET);
        // Initial endpoint only; resolveDns replaces it on a successful lookup in ConnectThread.
        String dnsServer = "api.iot.example";

        clientEndpoint = dnsServer;

        String clientHeadId = setValue.getString(XIotMqttConstants.CLIENT_HEADERID);
        // A caller-supplied CLIENT_HEADERID wins. In that case acquireHeaderId is skipped and
        // currentTimeStamp stays 0 in both clientId and the password.
        if (StringUtil.isEmpty(clientHeadId))
            clientHeadId = acquireHeaderId();
        headerId = clientHeadId;
        // For header id "abc" and timestamp 1000 this gives
        // "abc|securemode=3,algorithm=hmac-sha256,timeStamp=1000|".
        clientId = clientHeadId +"|securemode=3,algorithm=hmac-sha256,timeStamp="+currentTimeStamp+"|";
        CommonInfo.getInstance(context,productKey,deviceName).setClientInfo(clientId);
        this.dName=deviceName;
        this.pdKey=productKey;
        this.secret=secKey;
        subscribeDefaultTopic();
        // Formats the template in place; for device "lamp" and product "pk1", both placeholders of
        // the configured template are filled with those values.
        publishTopic = String.format(publishTopic, productKey, deviceName);
        // E.g. device "lamp" and product "pk1" give user name "lamp&pk1".
        this.userName = deviceName + "&" + productKey;
        computePassword();
        connectionType = ConnectionType.MQTT_OVER_WEBSOCKET;
        this.context = context;
        CommonInfo.getInstance(context,getPdKey(),getdName());
    }



    protected HashParam hashParam;
    public HashParam getHashParam() {
        return hashParam;
    }

    public void setHashParam(HashParam hashParam) {
        this.hashParam = hashParam;
    }

    public String getdName() {return dName;}

    public void setDName(String dName){this.dName = dName;}

    public String getCLIENTID_HEADERID() { return clientHeaderId; }

    public void setCLIENTID_HEADERID(String client_headerid) { this.clientHeaderId = client_headerid; }

    //获取头id
    private String acquireHeaderId() {
        // Fallback chain: the MAC address, then the telephony device id joined with the subscriber
        // id, then "android" plus the current epoch seconds. The timestamp is refreshed first, on
        // every computed path, so the id, clientId and password agree.
        if (clientHeaderId == null) {
            String deviceId = "";
            currentTimeStamp = System.currentTimeMillis() / 1000;
            try {
                deviceId = DeviceInfo.getMacAddress(context);
                if (!TextUtils.isEmpty(deviceId)) {
                    return deviceId;
                }

                // Telephony lookups can fail without permission. That exception is logged and
                // swallowed so the method can still fall through to the timestamp id.
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                try {
                    deviceId = tm.getDeviceId() + tm.getSubscriberId();
                }catch (Exception e){
                    XiotLog.w(logTag,"telephony 未授权");
                }

                if (TextUtils.isEmpty(deviceId)) {
                    // E.g. with timestamp 1000 the id becomes "android1000".
                    return "android" + currentTimeStamp;
                }

                return deviceId;
            } catch (SecurityException ex) {
                XiotLog.e(logTag, "acquireHeaderClientId", ex);
                return deviceId;
            }catch(NullPointerException e){
                return "android" + currentTimeStamp;
            }
        } else
            return clientHeaderId;
    }

    /**
     * Returns parseDnsResult's code: 0 on success, negative on failure, and -1 when the HTTP call
     * itself throws. The outcome is also reported to CommonInfo as DNS_RESPONSE with 0 or -1.
     * ConnectThread ignores the returned value and connects to whatever clientEndpoint then holds.
     */
    private int resolveDns(Context context , ClientTask connectTask){
        try {
            setStart_httpdns_time(System.currentTimeMillis());
            String ret = HttpHelper.resolveHost(context,apiKey,apiSecret);
            int code = parseDnsResult(ret);
            // a failed report does not change the resolve result
            try {
                if(code < 0){
                    CommonInfo.getInstance(context).report(FlowType.DNS_RESPONSE,-1,clientEndpoint
                            , "https://api.iot.example/api/v1/mt/sip/resolver"
                    );
                }else {
                    CommonInfo.getInstance(context).report(FlowType.DNS_RESPONSE,0,clientEndpoint
                            , "https://api.iot.example/api/v1/mt/sip/resolver"
                    );
                }
            }catch (Exception e){
                XiotLog.e(logTag, e.getStackTrace().toString());
            }
            return code;

        }catch (Exception exception){
            XiotLog.e(logTag, "HttpException", exception);
            return -1;
        }
    }


    //解析http响应
    private int parseDnsResult(String ret){
        // Codes: -1 for an empty response, -2 for a null section, -4 for any parse error, and 0
        // after clientEndpoint is updated. Only the first entry of data.ips is used.
        if (TextUtils.isEmpty(ret)) {
            return -1;
        }

        try {
            JSONObject resultRoot = new JSONObject(ret);
            // The org.json get* calls throw on a missing key or an empty array, so those cases end
            // in the catch and return -4.
            JSONObject dataObject = resultRoot.getJSONObject("data");
            if(dataObject != null) {
                JSONArray ipArray = dataObject.getJSONArray("ips");
                if (ipArray != null) {
                    String ip = ipArray.getString(0);
                    if(ip != null) {
                        String[] ips = ip.split(":");
                        if(ips ==null){
                            clientEndpoint = ip;
                        }else {
                            clientEndpoint = ips[0];
                        }
                    }else{
                        return -2;
                    }
                } else
                    return -2;
            } else
                return -2;
            return 0;
        } catch (Exception E) {
            return -4;
        }

    }


    protected void registerMsgListener(XIotTopicCallback usercallback) {
        this.userCallback = usercallback;
    }

    /**
     * Runs on the executor via dispatch. It parses the payload, reports receipt with code 0, and
     * routes by obj and action. Event and property upload replies and service get/set/invoke go to
     * userCallback. OTA and remote-config invokes are handled here, and any other combination is
     * dropped.
     */
    private void sortMessage(XIotMessage xmsg) {

        String message = null;
        try {
            message = xmsg.getStringPayload();
            JSONObject jsongmsg = new JSONObject(message);
            XiotPayload xiotpayload = new XiotPayload();
            xiotpayload.comparseFormJson(jsongmsg);
            String eventstr = xiotpayload.getObj();
            xiotpayload.getMid();
            String action = xiotpayload.getAction();
            XiotPayload.Data datapayload = xiotpayload.getData();

            // Reported before routing, so receipt is logged even if the handler later fails.
            reportMessageStatus(xiotpayload,0,"get mqtt message");

            if (eventstr.equals("thing.event")) {
                if (action.equals("upload_reply")) {
                    userCallback.onEventReply(xmsg);
                }
            } else if (eventstr.equals("thing.property")) {
                if (action.equals("upload_reply")) {
                    userCallback.onPropertyReply(xmsg);
                }
            } else if (eventstr.equals("thing.service")) {
                // Fills the net diagnostics for every service message: connect start time, connect
                // success time, keep-alive, and milliseconds since the connect started, plus the
                // action name.
                net.name = String.valueOf(startConTime);
                net.type = String.valueOf(getCon_suc_time());
                net.model = String.valueOf(getKeepAliveInterval());
                long nowtime = System.currentTimeMillis();
                net.vendor = String.valueOf(nowtime-startConTime);
                net.version = action;
                if (action.equals("property.get")) {
                    userCallback.onPropertyRequest(xmsg);
                } else if (action.equals("property.set")) {
                    userCallback.onPropertySet(xmsg);
                } else if (action.equals("invoke")) {
                    // The OTA notice is acknowledged before the download starts, because
                    // handleOtaUpgrade only launches a background thread. A failed acknowledgement
                    // is logged and the upgrade still proceeds.
                    if(datapayload.getIdentifer().equals("system.ota.firmware.upgrade.notice")){
                        try {
                            publishServiceReply(xmsg,null,datapayload.getIdentifer());
                        } catch (XIotException e) {
                            XiotLog.e(logTag, "publishServiceReply", e);
                        }
                        handleOtaUpgrade(datapayload);
                    }
                    else if(datapayload.getIdentifer().equals("system.remote.config.notice")){
                        try {
                            // The config is applied and the user notified before the invoke_reply
                            // goes out. If the reply throws, the config already applied stays in
                            // place.
                            handleRemoteConfig(message);
                            publishServiceReply(xmsg,null,datapayload.getIdentifer());
                        } catch (XIotException e) {
                            XiotLog.e(logTag, "publishServiceReply", e);
                        }
                    }
                    else{
                        userCallback.onServiceSet(xmsg);
                    }
                }

            }
        }catch (JSONException e){
            // On malformed JSON it tries once more to parse enough of the payload to report code
            // -1. If that also fails, only the original error message is logged.
            e.printStackTrace();
            try {
                message = xmsg.getStringPayload();
                JSONObject jsongmsg = new JSONObject(message);
                XiotPayload xiotpayload = new XiotPayload();
                xiotpayload.comparseFormJson(jsongmsg);
                reportMessageStatus(xiotpayload,-1,"mqtt-message get wrong");
            }catch (Exception e2){
                XiotLog.e(logTag,e.getMessage());
            }
            XiotLog.e(logTag,"messageSort", e);
        }
    }

    /**
     * Starts a download only when StringUtil.compareVersion(current, offered) returns -1. An
     * absent "version" reads as an empty string through optString. Malformed params JSON skips the
     * download and reports -1 with the parser message to onFireWareDownloaded.
     */
    private void handleOtaUpgrade(XiotPayload.Data data){
        String params = data.getParams();
        JSONObject paramsOb;
        try {
            paramsOb = new JSONObject(params);
            String curVer = getFirmwareVer();

            String serviceVer = paramsOb.optString("version");
            XiotLog.e(logTag,"[receive ota msg]"+ paramsOb.toString());
            if (serviceVer != null) {
                int compare = StringUtil.compareVersion(curVer, serviceVer);

                if (compare == -1) {
                    String url = paramsOb.optString("url");
                    // Creates the firmware directory so the download has somewhere to write.
                    if(!FileUtil.checkFileExist(getFirewarePath())){
                        new File(getFirewarePath()).mkdirs();
                    }
                    downloadFirmware(url, serviceVer, new Downloader.DownloadListener() {
                        @Override
                        public void onProgress(double process, long MAX_PROGRESS) {
                            userCallback.onFireWareDownloading(process,MAX_PROGRESS);
                        }

                        @Override
                        public void onData(byte[] data) {

                        }

                        @Override
                        public void onComplete(Downloader downloader, byte[] data) {
                            String path = getFirewarePath();
                            if (!path.endsWith("/")) {
                                path += "/";
                            }
                            XIotMessage xMessage = null;
                            xMessage = new XIotMessage();
                            HashParam reportPar=null;

                            reportPar=new HashParam();
                            reportPar.putParam("status",1);
                            reportPar.putParam("desc","下载成功");
                            try {
                                publishEvent(xMessage,reportPar,"system.ota.firmware.upload.status");
                            }catch (Exception e){
                                XiotLog.e(logTag,e.getMessage());
                            }
                            XiotLog.d(logTag, "下载成功！");
                            userCallback.onFireWareDownloaded(0,path + serviceVer + ".zip");
                        }

                        @Override
                        public void onError(Exception e) {
                            XIotMessage xMessage = null;
                            xMessage = new XIotMessage();
                            HashParam reportPar=null;

                            reportPar=new HashParam();
                            reportPar.putParam("status",2);
                            reportPar.putParam("desc","下载失败："+e.getMessage());
                            try {
                                publishEvent(xMessage,reportPar,"system.ota.firmware.upload.status");
                            }catch (Exception exception){
                                XiotLog.e(logTag,exception.getMessage());
                            }
                            userCallback.onFireWareDownloaded(-1,e.getMessage());
                        }
                    });
                }
            }
        } catch (JSONException e) {
            XiotLog.e(logTag, "handleOtaUpgrade", e);
            userCallback.onFireWareDownloaded(-1, e.getMessage());

        }
    }


    /**
     * Copies mid, action, obj, service identifier, event, product key and device name from the
     * payload into a MESSAGE_RECEIVE report. Any failure, such as a payload without a data
     * section, is logged and ignored so message handling continues.
     */
    private void reportMessageStatus(XiotPayload xiotPayload, int code,String msg){
            try {
                String event_id = xiotPayload.getMid();
                String event = xiotPayload.getAction();
                String eventType = xiotPayload.getObj();
                XiotPayload.Data data = xiotPayload.getData();
                String service_id = data.getIdentifer();
                String method = data.getEvent();
                String pKey = xiotPayload.getpKey();
                String dName = xiotPayload.getdName();
                    CommonInfo.getInstance(context,pKey,dName).report(
                            FlowType.MESSAGE_RECEIVE, event_id, eventType, event,
                            service_id, method, code, new String[]{msg}
                    );
            }catch (Exception e){
                XiotLog.e(logTag,e.getMessage());
            }
    }

    /**
     * Only records the default topic in the map; the broker subscription happens in
     * onConnectionSuccess. The map key is the topic string, so repeated calls (constructor, then
     * each connect) overwrite one entry rather than adding duplicates.
     */
    private void subscribeDefaultTopic() {
        String topicSubStr = XIotConfig.MQTT_SUBSCRIBE_TOPIC;
        topicSubStr = String.format(topicSubStr, pdKey, dName);
        XIotTopic topic = new XIotTopic(topicSubStr, XIotQos.QOS1);

        subscriptions.put(topic.getTopic(), topic);
    }

    /**
     * Registers the task on the connection, then blocks in execute until it completes or times
     * out. The topic is stored only after execute returns normally, so a thrown exception leaves
     * the map unchanged.
     */
    private void subscribeInternal(XIotTopic topic, long durationMilli, boolean offlineQueueing) throws XIotException, XIotTimeoutException {
        ClientTask task = new ClientTask(topic, durationMilli, offlineQueueing);
        connection.subscribe(task);
        task.execute(this, connection);
        String topicStr = topic.getTopic();
        subscriptions.put(topicStr, topic);
    }

    /**
     * Fire-and-forget publish with no wait. publishAsync itself does not wait, so the timeout
     * wrapping is only a conversion to an unchecked exception.
     */
    private void publishSimple(String topic, XIotQos qos, String message) throws XIotException {
        try {
            publishAsync(topic, qos, message, 0);
        } catch (XIotTimeoutException e) {
            throw new ClientRuntimeException(e);
        }
    }

    /**
     * Returns as soon as the task is queued. PublishThread runs execute and only logs failures, so
     * callers never see delivery errors.
     */
    private void publishAsync(String topic, XIotQos qos, String message, long timeout) throws XIotException, XIotTimeoutException {
        XiotLog.d(logTag,"start publish: topic is "+topic);
        ClientTask task = new ClientTask(topic, qos, message, timeout);
        connection.publish(task);
        Thread publishThread = new PublishThread(task, this);
        publishThread.start();
    }

    /**
     * Rejects a version that would place the archive outside the firmware directory after
     * canonicalisation. E.g. base "/sdcard/xiot/" with version "2.1" passes, while "../../data/x"
     * resolves outside and goes to onError without downloading. An IOException from
     * canonicalisation is also sent to onError.
     */
    private void downloadFirmware(String url, String version, Downloader.DownloadListener listener) {
        String baseDir = getFirewarePath().endsWith("/") ? getFirewarePath() : getFirewarePath() + "/";
        String saveFileName = baseDir + version + ".zip";
        try {
            File base = new File(baseDir).getCanonicalFile();
            File target = new File(saveFileName).getCanonicalFile();
            if (!isInsideDir(base, target)) {
                listener.onError(new IllegalArgumentException("invalid firmware version: " + version));
                return;
            }
        } catch (IOException e) {
            listener.onError(e);
            return;
        }
        downloadInBackground(url, saveFileName, listener);
    }

    /**
     * Walks target's ancestors looking for base, so any depth inside passes. A target equal to
     * base fails because the walk starts at its parent.
     */
    private static boolean isInsideDir(File base, File target) {
        for (File f = target.getParentFile(); f != null; f = f.getParentFile()) {
            if (f.equals(base)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Requires non-empty dName and pdKey (MqttException code 2 otherwise). The device name,
     * product key, header id and timestamp are put in the order StringUtil.stringSort returns and
     * concatenated. EncryptUtil.sha256_HMAC then keys that string with the device secret.
     */
    private void computePassword() throws MqttException {

        if ((TextUtils.isEmpty(dName)) || (TextUtils.isEmpty(pdKey))) {
            throw new MqttException(2);
        }

        String[] str = {dName,pdKey,headerId,String.valueOf(currentTimeStamp)};
        StringBuffer buffer = new StringBuffer();
        str = StringUtil.stringSort(str);
        for(String each : str){
            buffer.append(each);
        }
        passWord = EncryptUtil.sha256_HMAC(buffer.toString(),secret).toString();
    }

    /**
     * Requires data.params with both "application" and "system" objects. The application version
     * is persisted as "remoteConfigVer" before userCallback.onRemoteConfig(0, ...) gets the
     * application object. Any missing key or parse error reports -1 with the exception message
     * instead.
     */
    private void handleRemoteConfig(String message) {
        try{
            JSONObject jsonMessage = new JSONObject(message);
            JSONObject dataObject = jsonMessage.getJSONObject("data");
            JSONObject paramsObject = dataObject.getJSONObject("params");
            JSONObject applicationObject = null;
            applicationObject = paramsObject.getJSONObject("application");
            JSONObject systemObject = paramsObject.getJSONObject("system");
            HashParam data = new HashParam();
            String applicationIdentifier = applicationObject.getString("version");
            Settings _settings = Settings.createInstance(context);
            _settings.setSPSetting("remoteConfigVer", applicationIdentifier);
            data.putParam("application",applicationObject);

            if (userCallback != null)
                userCallback.onRemoteConfig(0, data, null);
        }catch (Exception ex){
            if (userCallback != null)
                userCallback.onRemoteConfig(-1, null, ex.getMessage());
        }
    }

    /**
     * Runs HttpHelper.download on a new thread, so downloadFirmware returns at once and results
     * arrive only through the listener.
     */
    private void downloadInBackground(final String url, final String fileName,
                                      final Downloader.DownloadListener listenter) {
        new Thread() {
            public void run() {
                HttpHelper.download(url, fileName, listenter);
            }
        }.start();
    }

    /**
     * A random UUID with dashes removed and lowercased, giving 32 hex characters. Publish methods
     * return it so callers can match replies by mid.
     */
    private String generateMid() {
        String str = UUID.randomUUID().toString();
        str = str.replace("-", "");
        return str.toLowerCase();
    }

    /**
     * Deactivates every device, tolerating individual failures, then forgets all subscriptions and
     * devices. It also shuts the executor down, so a later connect() creates a new one and the
     * caller must subscribe again.
     */
    public void onConnectionClosed() {
        XiotLog.i(logTag, "Client connection closed: " + clientId);
        for(Map.Entry<String, Device> entry: devices.entrySet()) {
            try {
                entry.getValue().deactivate();
            } catch (XIotException e) {
                XiotLog.w(logTag, "Failed to deactive all the devices, ignoring the error");
            }
        }

        subscriptions.clear();
        devices.clear();

        if (executionService != null) {
            executionService.shutdown();
            executionService = null;
        }
    }

    /**
     * Unlike onConnectionClosed, this keeps subscriptions, devices and the executor, so the next
     * successful connection resubscribes and reactivates them.
     */
    public void onConnectionFailure() {
        for(Map.Entry<String, Device> entry: devices.entrySet()) {
            try {
                entry.getValue().deactivate();
            } catch (XIotException e) {
                XiotLog.w(logTag, "Failed to deactive all the devices, ignoring the error");
            }
        }
    }
    
    public int getKeepAliveInterval() {
        return this.keepAliveInterval;
    }
    
    public void onConnectionSuccess() {
        try {
            XiotLog.d(logTag,"connect success");
            // Re-adds the default topic first because onConnectionClosed may have cleared the map.
            // Each stored topic is then subscribed with serverAckTimeout.
            subscribeDefaultTopic();
            for (XIotTopic topic : subscriptions.values()) {
                subscribe(topic, serverAckTimeout);
            }

            for (Map.Entry<String, Device> entry : devices.entrySet()) {
                entry.getValue().activate();
            }
        } catch (XIotException e) {
            // Any subscription or activation failure disconnects. This avoids running connected
            // with a partial set of subscriptions.
            XiotLog.w(logTag, "Failed to complete subscriptions while client is active, will disconnect");
            try {
                connection.disconnect((AbstractClientTask) null);
            } catch (XIotException e1) {
                // ignore
            }
        }
    }

    public XIotTopicCallback getUserCallback(){
        return userCallback;
    }

    public void setUserCallback(XIotTopicCallback userCallback){
        this.userCallback = userCallback;
    }

    public String getHeaderId() {
        return headerId;
    }

    public void setHeaderId(String headerId) {
        this.headerId = headerId;
    }

    public void setClientHeaderId(String clientHeaderId) {
        this.clientHeaderId = clientHeaderId;
    }

    /**
     * Recomputes the header id, the clientId with the refreshed timestamp, and the password,
     * keeping all three consistent. When clientHeaderId is set, acquireHeaderId returns it and the
     * timestamp is not refreshed.
     */
    public void resetClientIdandPaw() throws MqttException {
        headerId = acquireHeaderId();
        clientId = headerId + "|securemode=3,algorithm=hmac-sha256,timeStamp=" + currentTimeStamp + "|";
        Log.d("XIOT", "clientId = " + clientId);
        computePassword();
    }

    public void publish(XIotMessage message) throws XIotException {
        publish(message, getConnectionTimeout());
    }

    public void shouldRetry(boolean shouldRetry) {
        this.shouldRetry = shouldRetry;
    }

    public void setShouldRetry(boolean shouldRetry) {
        this.shouldRetry = shouldRetry;
    }

    /**
     * Refuses with BAD_REQUEST unless the connection exists and reports CONNECTED. It then blocks
     * in execute for up to durationMilli. Timeouts and other unexpected exceptions are rewrapped
     * as XIotException, and XIotException passes through unchanged.
     */
    public void publish(XIotMessage message, long durationMilli) throws XIotException {
        final ClientTask requestTask = new ClientTask(message, durationMilli, true);
        try {
            if (connection == null || connection.getStatus() != XIotConnectionStatus.CONNECTED)
                throw new XIotException(XIotDeviceErrorCode.BAD_REQUEST, "not connected");
            connection.publish(requestTask);
            requestTask.execute(this, connection);
        } catch (XIotTimeoutException e) {
            throw new XIotException(e);
        } catch (XIotException e) {
            throw e;
        }catch (Exception e){
            throw new XIotException(e.getMessage());
        }
    }

    /**
     * Acts only when connected and the interval changes. It updates the local value, publishes the
     * new interval in seconds to the heartbeat topic without waiting, records it in CommonInfo,
     * and then reconfigures the connection. E.g. 60000 ms publishes "60".
     */
    public void resetKeepAliveInterval(final int aliveInterval, XIotMqttCheckPingListener listener) throws XIotException {
        // With no connection the fallback compares an enum constant to null, which is false, so
        // the method does nothing.
        if ((connection != null ? (connection.getStatus() == XIotConnectionStatus.CONNECTED)
                : (XIotConnectionStatus.DISCONNECTED == null))) {
            if (aliveInterval != getKeepAliveInterval()) {
                setKeepAliveInterval(aliveInterval);
                publishSimple("/sys/service/heartbeat/update", XIotQos.QOS1, String.valueOf(aliveInterval / 1000));
                CommonInfo.getInstance(context).setKeepAlive(aliveInterval/1000);
                connection.setKeepAlive(aliveInterval, listener);
            }
        }
    }
    
    public void enableAutoSpike(boolean enable){
    	 // Same guard as resetKeepAliveInterval: applied only while a connection exists and
    	 // reports CONNECTED.
    	 if ((connection != null ? (connection.getStatus() == XIotConnectionStatus.CONNECTED)
                 : (XIotConnectionStatus.DISCONNECTED == null))) {
    		 connection.setAutoSpike(enable);
    	 }
    }

    /**
     * Raw publish on an explicit topic; unlike publish(message, duration) it does not check the
     * connection status first, and it blocks in execute.
     */
    public void publish(final String topic, final XIotQos quality, final byte[] payload, final long durationMilli)
            throws XIotException, XIotTimeoutException {
        ClientTask requestTask = new ClientTask(topic, quality, payload, durationMilli);
        connection.publish(requestTask);
        requestTask.execute(this, connection);
    }

    /**
     * Builds {productKey, deviceName, serviceId, async, params:{data}} and posts it over HTTP
     * rather than MQTT. A null data throws before anything is sent. run() is called directly
     * instead of start(), so the request runs on the calling thread.
     */
    public void publishCommands(final HashParam data, final String productKey,final String deviceKey, final String serviceId, final boolean async, RequestCommandCallBack listener) throws XIotException, JSONException {
        JSONObject jsonObject = null;
        jsonObject = new JSONObject();
        jsonObject.put("productKey", productKey);
        jsonObject.put("deviceName", deviceKey);
        jsonObject.put("serviceId",serviceId);
        jsonObject.put("async",async);

        JSONObject paramsObject = null;

        if (data == null)
            throw new XIotException("参数为空！");
        else {
            paramsObject = new JSONObject();
            paramsObject.put("data", data.toJson());
        }

        jsonObject.put("params", paramsObject);
        XiotLog.d(logTag,"sendMessage");
        CommandPushThread pubThread = new CommandPushThread(context,listener,jsonObject);
        pubThread.run();
    }


    /**
     * Wraps the properties as a thing.event "upload" with the given event identifier, sends it at
     * QoS1 on the publish topic, and returns the generated mid.
     */
    public String publishEvent(XIotMessage message, HashParam properties, String identifier) throws XIotException, JSONException {
        message.setQos(XIotQos.QOS1);
        message.setTopic(publishTopic);

        XiotPayload payload = new XiotPayload();
        payload.setVersion("1.0");
        payload.setObj("thing.event");
        String mid = generateMid();
        payload.setMid(mid);

        XiotPayload.Data data = payload.new Data();
        data.setParams(properties.toJson().toString());
        data.setEvent(identifier);


        payload.setData(data);
        payload.setpKey(pdKey);
        payload.setdName(dName);
        payload.setAction("upload");
        message.setStringPayload(payload.compose2Json().toString());
        publish(message);
        return mid;
    }

    /**
     * Same envelope as publishEvent, but obj is thing.property and no event identifier is set.
     */
    public String publishProperty(XIotMessage message, HashParam properties) throws XIotException, JSONException {
        message.setQos(XIotQos.QOS1);
        message.setTopic(publishTopic);

        XiotPayload payload = new XiotPayload();
        payload.setVersion("1.0");
        payload.setObj("thing.property");
        String mid = generateMid();
        payload.setMid(mid);

        XiotPayload.Data data = payload.new Data();
        data.setParams(properties.toJson().toString());

        payload.setData(data);
        payload.setpKey(pdKey);
        payload.setdName(dName);
        payload.setAction("upload");
        message.setStringPayload(payload.compose2Json().toString());
        publish(message);
        return mid;
    }

    /**
     * Starts from the incoming request's payload, so its mid and other fields carry over; if that
     * JSON fails to parse, a blank payload is used. The existing data section is reused when
     * present and gets the reply payload and ret "0". Afterwards the elapsed time since connect is
     * stored in net.serial.
     */
    public void publishProReqReply(XIotMessage message, HashParam data) throws XIotException {
        message.setQos(XIotQos.QOS1);
        message.setTopic(publishTopic);

        XiotPayload payload = new XiotPayload();
        JSONObject messagejson = null;
        try {
            messagejson = new JSONObject(message.getStringPayload());
            payload.comparseFormJson(messagejson);
        } catch (JSONException e) {
        }
        payload.setVersion("1.0");
        payload.setObj("thing.service");
        XiotPayload.Data payloadData = payload.getData();
        if(payload.getData()==null){
            payloadData = payload.new Data();
        }
        payloadData.setPayload(data.toJson().toString());
        payloadData.setRet("0");
        payload.setData(payloadData);
        payload.setpKey(pdKey);
        payload.setdName(dName);
        payload.setAction("property.get_reply");
        message.setStringPayload(payload.compose2Json().toString());
        publish(message);
        net.serial = String.valueOf(System.currentTimeMillis()-startConTime);
    }

    /**
     * Keeps the request's envelope but replaces its data section entirely with ret "0" and a
     * success message.
     */
    public void publishProSetReply(XIotMessage message) throws XIotException {
        message.setQos(XIotQos.QOS1);
        message.setTopic(publishTopic);

        XiotPayload payload = new XiotPayload();
        JSONObject messagejson = null;
        try {
            messagejson = new JSONObject(message.getStringPayload());
            payload.comparseFormJson(messagejson);
        } catch (JSONException e) {
        }
        payload.setVersion("1.0");
        payload.setObj("thing.service");
        XiotPayload.Data payloadData = payload.new Data();

        payloadData.setRet("0");
        payloadData.setMsg("property set success");
        payload.setData(payloadData);
        payload.setpKey(pdKey);
        payload.setdName(dName);
        payload.setAction("property.set_reply");
        message.setStringPayload(payload.compose2Json().toString());
        publish(message);
        net.serial = String.valueOf(System.currentTimeMillis()-startConTime);
    }

    /**
     * publishEvent with the "system.remote.config.status" identifier; exceptions are rethrown
     * unchanged.
     */
    public void publishRemoteConfigReply(XIotMessage message,HashParam data)throws XIotException, JSONException{
         try {
             publishEvent(message, data, "system.remote.config.status");
         } catch (XIotException | JSONException exception) {
             throw exception;
         }
    }

    //上传应用级配置更新结果
    public void publishRemoteConfigReply(HashParam data,int status, String msg){
        try {
            // Only 2 and 3 are sent as given; any other status, e.g. 0, becomes 3. An empty
            // message gets a default success text.
            if(status!=2&&status!=3){
                status=3;
            }
            if (TextUtils.isEmpty(msg)){
                msg="远程配置成功";
            }

            // The "application" entry must hold JSON text whose version parses as a Long.
            // Otherwise the exception is logged and nothing is sent.
            com.alibaba.fastjson.JSONObject localJSONObject=com.alibaba.fastjson.JSONObject.parseObject(data.getString("application"));
            Long version=Long.valueOf(localJSONObject.getString("version"));

            XIotMessage xMessage = null;
            xMessage = new XIotMessage();
            HashParam reportPar = null;
            reportPar = new HashParam();

            JSONObject applicationObject=new JSONObject();
            applicationObject.put("status",status);
            applicationObject.put("version",version);
            applicationObject.put("msg",msg);

            reportPar.putParam("application",applicationObject);


            JSONObject systemObject=new JSONObject();
            // The system part is always reported with status 2, whatever status was passed in.
            systemObject.put("status", 2);
            reportPar.putParam("system",systemObject);


            publishRemoteConfigReply(xMessage,reportPar);

         } catch (Exception e) {
             XiotLog.e(logTag, "publishRemoteConfigReply", e);

         }
    }

    /**
     * Like publishProSetReply, the request envelope is reused with a fresh data section. The
     * identifier and payload are added only when non-null, and ret is always "0".
     */
    public void publishServiceReply(XIotMessage message,HashParam data, String identifier) throws XIotException {
        message.setQos(XIotQos.QOS1);
        message.setTopic(publishTopic);

        XiotPayload payload = new XiotPayload();
        JSONObject messagejson = null;
        try {
            messagejson = new JSONObject(message.getStringPayload());
            payload.comparseFormJson(messagejson);
        } catch (JSONException e) {
        }
        payload.setVersion("1.0");
        payload.setObj("thing.service");
        XiotPayload.Data payloadData = payload.new Data();
        if(identifier!=null)
            payloadData.setIdentifer(identifier);
        payloadData.setRet("0");
        payloadData.setMsg("service set success");
        if(data!=null)
            payloadData.setPayload(data.toJson().toString());
        payload.setData(payloadData);
        payload.setpKey(pdKey);
        payload.setdName(dName);
        payload.setAction("invoke_reply");
        message.setStringPayload(payload.compose2Json().toString());
        publish(message);
        net.serial = String.valueOf(System.currentTimeMillis()-startConTime);
    }

    @Override
    public void connectionClosedOnError(Exception e,ClientTask task) {
        // Reconnects only for ConnectionLostException and stops once more than 10 attempts were
        // made. The retry delay is slept on the calling thread before a new ConnectThread is
        // launched with the same task.
        if(e instanceof ConnectionLostException){
            if(reconnectCount>10){
                return;
            }
            try {
                Thread.sleep(calculateRetryDelay());
            }catch (Exception e2){
                XiotLog.e(logTag,e2.getMessage());
            }

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    ConnectThread connectThread = new ConnectThread(context,task,BaseXIotClient.this);
                    connectThread.start();
                }
            };
            reconnectCount++;
            Thread thread = new Thread(runnable);
            thread.start();
        }
    }

    /**
     * With maxConnectionRetries <= 0, attempts 1 and 2 wait 1000 and 3000 ms and all others wait
     * 5000. Otherwise, for the default 8: count 0 gives 8000, counts 1 to 4 give 12000, 20000,
     * 28000 and 36000, and 5 or more give 28000.
     */
    private int calculateRetryDelay() {
        if (maxConnectionRetries <= 0) {
            if(reconnectCount==1){
                return 1000;
            }else if(reconnectCount==2){
                return 3000;
            }else{
                return 5000;
            }
        } else if ((reconnectCount <= 0) || (reconnectCount >= 5)) {
            if(reconnectCount>=5){
                return (int) (maxConnectionRetries * 3.5 * 1000);
            }
            return maxConnectionRetries * 1000;
        } else {
            return (int) (maxConnectionRetries * (reconnectCount+0.5) * 1000);
        }
    }



    public String getMac(){
        return DeviceInfo.getMacAddress(context);
    }

    public void connect(long durationMilli, IMqttConnectionListener listener) throws XIotException, XIotTimeoutException {
        connect(durationMilli, true,listener);
    }

    //调用服务 获取server
    public void connect(long durationMilli, boolean offlineQueueing, IMqttConnectionListener listener) throws XIotException, XIotTimeoutException {
        // Fails fast without network, before any thread or executor is created.
        if (!NetworkChecker.isNetworkAvailable(context)){
            throw new XIotException(XIotDeviceErrorCode.NET_NOT_AVAILABLE,"network not available");
        }

        xiotConnectionListener = listener;

        // Synchronized so concurrent connect calls create at most one executor.
        synchronized (this) {
            if (executionService == null) {
                try {
                    executionService = Executors.newScheduledThreadPool(numOfClientThreads);
                } catch (IllegalArgumentException e) {
                    throw new XIotException("invalid arguments");
                }
            }
        }
        XiotLog.d(logTag,"[connect start] timeout = "+durationMilli);
        final ClientTask connectTask = new ClientTask(durationMilli, !offlineQueueing);

        // ConnectThread is started from a separate thread so DNS resolution and connection setup
        // do not block this call.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ConnectThread connectThread = new ConnectThread(context ,connectTask,BaseXIotClient.this);
                connectThread.start();
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
        long start = System.currentTimeMillis();
        // Blocks until the connect task completes or times out. It passes the connection field as
        // it is now, while ConnectThread replaces that field concurrently.
        connectTask.execute(this, connection);
        long end = System.currentTimeMillis();
        Log.e("completion get",(end-start)+"");
    }

    public void connect(IMqttConnectionListener listener) throws XIotException {
        try {
            connect(getConnectionTimeout(), true,listener);
            xiotConnectionListener = listener;
        } catch (XIotTimeoutException e) {
            throw new XIotException(e);
        }
    }

    /**
     * One connect attempt: resolve the host, then build, configure and connect a new connection.
     * The DNS result code is ignored, so a failed lookup still connects to the previous or default
     * endpoint.
     */
    class ConnectThread extends Thread{

        Context context;
        ClientCallback userCallback;
        ClientTask connectTask;
        public ConnectThread(Context context, ClientTask connectTask,ClientCallback userCallback){
            this.context = context;
            this.connectTask = connectTask;
            this.userCallback = userCallback;
        }

        @Override
        public void run(){
            resolveDns(context,connectTask);
            try{
                setStart_con_time(System.currentTimeMillis());
                // A new connection object on every attempt. The listener and context must be set
                // before connect() so callbacks during connecting have them.
                connection=new MqttConnectionImpl( BaseXIotClient.this);
                connection.setConnectionListener(xiotConnectionListener);
                connection.setContext(BaseXIotClient.this.context);
                setHreat_time(System.currentTimeMillis());
                connection.connect((AbstractClientTask) connectTask);
            }catch (XIotException e){
                // Routes the failure into connectionClosedOnError, which retries only when it is a
                // ConnectionLostException.
                userCallback.connectionClosedOnError(e,connectTask);
                XiotLog.e(logTag,"HttpDnsGetTask",e);
            }
            super.run();
        }
    }

    public void updateCredentials(String username, String clientId, String password) {
        connection.updateCredentials(username, clientId, password);
    }

    /**
     * Runs at a fixed rate in milliseconds on the client executor; it throws when the client has
     * no executor (before connect or after close).
     */
    public Future<?> scheduleRoutineTask(Runnable command, long initDelay, long period) {
        if (executionService == null) {
            throw new ClientRuntimeException("Client is not connected");
        }
        return executionService.scheduleAtFixedRate(command, initDelay, period, TimeUnit.MILLISECONDS);
    }

    public Future<?> scheduleTask(Runnable command) {
        return scheduleTimeoutTask(command, 0);
    }

    public Future<?> scheduleTimeoutTask(Runnable command, long delay) {
        if (executionService == null) {
            throw new ClientRuntimeException("Client is not connected");
        }
        return executionService.schedule(command, delay, TimeUnit.MILLISECONDS);
    }

    public void disconnect() throws XIotException {
        try {
            disconnect(0 , true);
        } catch (XIotTimeoutException e) {
            throw new ClientRuntimeException(e);
        }
    }

    public void disconnect(long durationMilli) throws XIotException, XIotTimeoutException {
        disconnect(durationMilli, true);
    }

    public void disconnect(long durationMilli, boolean offlineQueueing) throws XIotException, XIotTimeoutException {
        // No-op without a connection. The task is executed on a PublishThread, so the caller does
        // not wait for the disconnect.
        if (connection != null) {
            ClientTask disconnectSchedTask = new ClientTask(durationMilli, !offlineQueueing);
            connection.disconnect((AbstractClientTask) disconnectSchedTask);
            Thread disconnectThread = new PublishThread(disconnectSchedTask, this);
            disconnectThread.start();
        }
    }

    /**
     * Matches MQTT-style filters level by level: "+" matches any single level and "#" must be
     * last. E.g. "a/+/c" matches "a/b/c", "a/#" matches "a/b/c", "a/#/c" matches nothing, and
     * "a/b" does not match "a/b/c" because the level counts differ.
     */
    public boolean topicFilterMatch(String filter, String topic) {
        if ((filter == null) || (topic == null))
            return false;
        boolean match = true;
        String[] filters = filter.split("/");
        String[] topics = topic.split("/");

        if (filters.length <= topics.length) {
            int i = 0;
            while (i < filters.length) {
                if ("#".equals(filters[i])) {
                    return (++i == filters.length);
                } else if (!((filters[i].equals(topics[i])) || ("+".equals(filters[i]))))
                    return false;
                i++;
            }
            return filters.length == topics.length;
        } else
            match = false;
        return match;
    }

    /**
     * Schedules sortMessage once per matching filter, so a message matching two stored filters is
     * handled twice. Messages matching none are logged and dropped.
     */
    public void dispatch(XIotMessage message) {
        boolean received = false;
        for (String topicFilter : subscriptions.keySet()) {
            if (topicFilterMatch(topicFilter, message.getTopic())) {
                received = true;
                scheduleTask(new Runnable() {
                    @Override
                    public void run() {
                        if (userCallback == null) {
                            XiotLog.w(logTag,"userCallback was null");
                        } else {
                            XiotLog.d(logTag,"enter messageSort");
                            sortMessage(message);
                        }
                    }
                });
            }
        }
        if (!received) {
            XiotLog.w(logTag,"Unexpected message received from topic " + message.getTopic());
        }
    }

    public void subscribe(XIotTopic topic) throws XIotException {
        // Duration 0 is passed through to the task as the wait time.
        subscribe(topic, 0 );
    }

    public void subscribe(XIotTopic topic, long durationMilli) throws XIotException {
        try {
            // This overload passes true directly, while the boolean overloads below pass the
            // negation of their argument.
            subscribeInternal(topic, durationMilli, true);
        } catch (XIotTimeoutException e) {
            throw new ClientRuntimeException(e);
        }
    }

    public void subscribe(XIotTopic topic, long durationMilli, boolean offlineQueueing) throws XIotException, XIotTimeoutException {
        subscribeInternal(topic, durationMilli, !offlineQueueing);
    }

    public void subscribe(XIotTopic topic, boolean offlineQueueing) throws XIotException {
        try {
            subscribeInternal(topic, getConnectionTimeout(), !offlineQueueing);
        } catch (XIotTimeoutException e) {
            throw new ClientRuntimeException(e);
        }
    }

    public void unsubscribe(XIotTopic topic) throws XIotException {
        unsubscribe(topic, 0);
    }

    public void unsubscribe(XIotTopic topic, long durationMilli) throws XIotException {
        // Acts only on topics in the map. The entry is removed before the broker confirms, so a
        // failed unsubscribe still leaves the topic out of future resubscriptions.
        if (subscriptions.remove(topic.getTopic()) != null) {
            ClientTask task = new ClientTask(topic, durationMilli, true);
            connection.unsubscribe(task);
            try {
                task.execute(this, connection);
            } catch (XIotTimeoutException e) {
                throw new ClientRuntimeException(e);
            }
        }
    }

    public void unsubscribe(String topic) throws XIotException {
        try {
            unsubscribe(topic, 0);
        } catch (XIotTimeoutException e) {
            throw new ClientRuntimeException(e);
        }
    }

    public void unsubscribe(String topic, long durationMilli) throws XIotException, XIotTimeoutException {
        if (subscriptions.remove(topic) != null) {
            // The string overload builds its task from the topic text with QOS0.
            ClientTask task = new ClientTask(topic, XIotQos.QOS0, durationMilli);
            connection.unsubscribe(task);
            task.execute(this, connection);
        }
    }

    public void setPUBLISH_TOPIC(String pUBLISH_TOPIC) {
        this.publishTopic = pUBLISH_TOPIC;
    }

    public String getPUBLISH_TOPIC(){
        return publishTopic;
    }

    public int getNumOfClientThreads() {
        return numOfClientThreads;
    }

    public void setNumOfClientThreads(int numOfClientThreads) {
        this.numOfClientThreads = numOfClientThreads;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public int getServerAckTimeout() {
        return serverAckTimeout;
    }

    public void setServerAckTimeout(int serverAckTimeout) {
        this.serverAckTimeout = serverAckTimeout;
    }

    public void setKeepAliveInterval(int keepaliveSeconds) {
        this.keepAliveInterval = keepaliveSeconds;
    }

    public int getMaxConnectionRetries() {
        return maxConnectionRetries;
    }

    public void setMaxConnectionRetries(int maxConnectionRetries) {
        this.maxConnectionRetries = maxConnectionRetries;
    }

    public int getBaseRetryDelay() {
        return baseRetryDelay;
    }

    public void setBaseRetryDelay(int baseRetryDelay) {
        this.baseRetryDelay = baseRetryDelay;
    }

    public int getMaxRetryDelay() {
        return maxRetryDelay;
    }

    public void setMaxRetryDelay(int maxRetryDelay) {
        this.maxRetryDelay = maxRetryDelay;
    }

    public int getMaxOfflineQueueSize() {
        return maxOfflineQueueSize;
    }

    public void setMaxOfflineQueueSize(int maxOfflineQueueSize) {
        this.maxOfflineQueueSize = maxOfflineQueueSize;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public MqttConnection getConnection() {
        return connection;
    }

    public void setConnection(MqttConnection connection) {
        this.connection = connection;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getApiSecret() {
        return apiSecret;
    }

    public void setApiSecret(String apiSecret) {
        this.apiSecret = apiSecret;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getClientEndpoint() {
        return clientEndpoint;
    }

    public ConnectionType getConnectionType() {
        return connectionType;
    }

    public void setClientEndpoint(String xmppPlatformHint) {
        this.clientEndpoint = xmppPlatformHint;
    }
    

//  maintaining status
    public XIotConnectionStatus getConnectionStatus() {
        if (connection == null) {
            return XIotConnectionStatus.DISCONNECTED;
        }
        return connection.getStatus();
    }

    public String getPdKey() {
        return pdKey;
    }

    public void setPdKey(String pdKey) {
        this.pdKey = pdKey;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setUserName(String sid){this.userName = sid;}

    public String getUserName(){return userName;}

    public IMqttConnectionListener getXiotConnectionLisenter(){return xiotConnectionListener;}

    public void setXiotConnectionLisenter(IMqttConnectionListener listener){ this.xiotConnectionListener = listener;}

    public ScheduledExecutorService getExecutionService(){
        return this.executionService;
    }
    public void setExecutionService(ScheduledExecutorService service){
        this.executionService = service;
    }

    public ConcurrentMap<String, XIotTopic> getSubscriptions(){
        return subscriptions;
    }

    public ConcurrentMap<String, Device> getDevices(){
        return devices;
    }

    public int getRemoteConfigVer() {
        // While the cached value is not negative, it is replaced by the version handleRemoteConfig
        // persisted, whenever one exists.
        if (this.remoteConfigVer > -1){
            Settings _settings = Settings.createInstance(context);
            String ver = _settings.getSPString("remoteConfigVer");
            if (StringUtil.isNotEmpty(ver))
                this.remoteConfigVer = Integer.valueOf(ver);
        }
        return remoteConfigVer;
    }

    public int setRemoteConfigVer(String remoteConfigVer) {
        // Returns the parsed value, e.g. "7" gives 7. Empty or non-numeric input returns -1 and
        // leaves the stored field unchanged.
        if (!StringUtil.isEmpty(remoteConfigVer)) {
            try {
                this.remoteConfigVer = Integer.valueOf(remoteConfigVer);
                Log.e("remoteConfigVer", "" + this.remoteConfigVer);
                return this.remoteConfigVer;
            } catch (Exception ex) {
                return -1;
            }
        } else
            return -1;
    }

    public float getRemoteSysConfigVer() {
        return remoteSysConfigVer;
    }

    public void setRemoteSysConfigVer(float remoteSysConfigVer) {
        this.remoteSysConfigVer = remoteSysConfigVer;
    }

    public boolean getShouldRetry() {
        return shouldRetry;
    }

    /**
     * Runs a task's execute off the caller's thread and only logs failures. It reads the
     * connection field when it runs, not when it was created.
     */
    class PublishThread extends Thread{
        ClientTask task;
        BaseXIotClient client;

        public PublishThread(ClientTask task, BaseXIotClient client){
            this.task = task;
            this.client = client;
        }

        @Override
        public void run(){
            try {
                task.execute(client, connection);
            }catch (Exception e){
                Log.e(logTag,e.getMessage());
            }
        }
    }

    /**
     * Posts the command JSON to the platform's command endpoint with the API key and secret. Any
     * exception is passed to the callback as onError(message, -1).
     */
    class CommandPushThread extends Thread{
        JSONObject params;
        Context context;
        RequestCommandCallBack callback;

        public CommandPushThread(Context context, RequestCommandCallBack callBack, JSONObject params){
            this.context = context;
            this.callback = callBack;
            this.params = params;
        }

        @Override
        public void run(){
            try{
                HttpHelper.getInstance().postCommand("https://api.iot.example","/api/v1/commands/push/commands",apiKey,apiSecret,params,callback);
            }catch (Exception e){
                e.printStackTrace();
                callback.onError(e.getMessage(),-1);
            }
        }
    }
}
