/*
 * Drives a single phone call for the app. A call or callIVR method stores the dialing parameters,
 * checks the user fields, resets the report data and then asks JanusServer to connect. JanusServer
 * reports back through the IPhoneMessageHandleCallbacks methods. When a session is created, a
 * JanusPluginCallbacks is attached and a five-second timer starts, which polls media statistics
 * once the call is accepted. Key presses, signaling messages and socket errors build up in JSON
 * arrays and are posted as an operation log when the peer closes. Media counters are posted
 * separately. Most errors release the session and are passed to TiPhoneCallBacks on the UI thread.
 */
package com.sytenix.janussdk.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.sytenix.janussdk.JanusServer;
import com.sytenix.janussdk.bean.PressKeyBean;
import com.sytenix.janussdk.bean.TiPhoneLoginInfoBean;
import com.sytenix.janussdk.utils.LogUtils;
import com.sytenix.janussdk.utils.MainThreadUtil;
import com.sytenix.janussdk.utils.SdkMd5Utils;
import com.sytenix.janussdk.utils.SystemUtil;
import com.sytenix.janussdk.utils.TiPhoneNetWorkUtil;
import com.sytenix.janussdk.watch.WatchHttpApi;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.EglBase;
import org.webrtc.PeerConnection;

public class PhoneMessageHandle implements IPhoneMessageHandleCallbacks {

    private final JanusServer janusServer;
    private final String account_user_password;
    private final String account_show_name;
    private final Context mContext;
    private final TiPhoneCallBacks tiPhoneCallBacks;
    private JanusPluginCallbacks janusPluginCallbacks;
    /**
     * Static, so each new instance overwrites it for all instances. Its first seven characters
     * become enterpriseId in the report data and the rest become crmId.
     */
    public static String account_user_id;
    private String telX;
    private String cno;
    private String telB;
    private String telA;
    private String obClid;
    private String requestUId;
    private JSONObject callData;
    private JSONObject mediaData;
    private String customerNumber;
    private String telTrunk;
    private Map<String, String> userField;

    private String curSessionId;
    /**
     * Limits enforced by checkInputParams: at most five user fields, keys up to 20 characters and
     * values up to 1000 characters.
     */
    private final int userFieldMaxCount = 5;
    private final int userFieldMaxKeyLength = 20;
    private final int userFieldMaxValueLength = 1000;
    /**
     * Static and replaced by every constructor call.
     */
    public static String apiSecret = "";
    private final String strPlatformUrl;
    private final TiPhoneLoginInfoBean.AudioParamsBean audioParamsBean;
    /**
     * Recreated by initReportLogParameters for each call attempt that passes validation. Speaker,
     * mute, hangup and registration-failure actions append to it, and reportOperationLog sends it
     * inside callData.
     */
    private JSONArray pressKeyRecord;
    private JSONArray signalRecord;
    private JSONArray socketErrorRecord;
    /**
     * Set only by an "accepted" event and cleared by release. It gates the periodic getSdkStat
     * poll.
     */
    private boolean curSessionAccepted = false;
    private final String extenPassword;
    private final long conversationTime = 0;
    /**
     * Recreated in onSessionCreationSuccess after release, because a cancelled Timer cannot
     * schedule new tasks.
     */
    private Timer conversationTimer = new Timer();
    /**
     * This initial task is never scheduled. onSessionCreationSuccess cancels it and creates a new
     * one, because a TimerTask can be scheduled only once.
     */
    private TimerTask conversationTimerTask = new TimerTask() {
        @Override
        public void run() {
            conversationHandler.sendEmptyMessage(101);
        }
    };
    @SuppressLint("HandlerLeak")
    private Handler conversationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 101:
                    // The timer posts message 101 every five seconds, but statistics are fetched
                    // only after the call has been accepted.
                    if (curSessionAccepted) {
                        getSdkStat();
                    }
                    break;
            }
        }
    };

    /**
     * Checks userField key by key and reports the first problem as an event before returning
     * false. For example, a 21-character key fails with paramsKeyIncorrect. A null userField skips
     * every check.
     */
    private boolean checkInputParams() {
        if (userField != null) {
            int edMount = 0;
            Set set = userField.keySet();
            for (Object aSet : set) {
                String key = (String) aSet;
                System.out.println("key= " + key + " and value= " + userField.get(key));
                if (key.length() > userFieldMaxKeyLength) {
                    onEventMessage("paramsKeyIncorrect");
                    return false;
                }
                // In callIVR mode (customerNumber and telTrunk both set) only "Customer-Number" is
                // reserved. Otherwise "Tel-A" and "Tel-B" are reserved when both telA and telB are
                // set, "obClid" is reserved when they are not, and "Bind-CNO" is always reserved.
                if (getCustomerNumber() != null && getTelTrunk() != null) {
                    if (key.equals("Customer-Number")) {
                        onEventMessage("paramsKeyUsed");
                        return false;
                    }
                } else {
                    if (getTelA() != null && getTelB() != null) {
                        if (key.equals("Tel-B") || key.equals("Tel-A")) {
                            onEventMessage("paramsKeyUsed");
                            return false;
                        }
                    } else {
                        if (key.equals("obClid")) {
                            onEventMessage("paramsKeyUsed");
                            return false;
                        }

                    }
                    if (key.equals("Bind-CNO")) {
                        onEventMessage("paramsKeyUsed");
                        return false;
                    }
                }
                if (userField.get(key).length() > userFieldMaxValueLength) {
                    onEventMessage("paramsValueIncorrect");
                    return false;
                }
                edMount++;
            }
            // The count is checked only after every key has passed. For example, six valid keys
            // complete the loop with edMount 6, which is above 5, so the result is
            // paramsMountIncorrect.
            if (edMount > userFieldMaxCount) {
                onEventMessage("paramsMountIncorrect");
                return false;
            }
        }
        // Runs only when validation succeeds, so each connect attempt starts with empty report
        // arrays.
        initReportLogParameters();
        return true;
    }

    /**
     * Generates an id only when the caller passed a null or blank one. It uses the MD5 of a random
     * UUID and reports it back through onParamsMessage.
     */
    private void checkRequestUniqueId() {
        if (null == requestUId || requestUId.trim().length() == 0) {
            requestUId = SdkMd5Utils.md5Encode(UUID.randomUUID().toString());
            // Both the JSON writes and the callback run on the UI thread. The NullPointerException
            // catch covers the case where callData or mediaData has not been created yet.
            MainThreadUtil.getInstance().runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        callData.put("uniqueId", requestUId);
                        mediaData.put("uniqueId", requestUId);
                    } catch (JSONException | NullPointerException e) {
                        e.printStackTrace();
                    }
                    tiPhoneCallBacks.onParamsMessage("paramRequestUniqueId", requestUId);
                }
            });
        }
    }

    /**
     * Example: account_user_id "1234567890" gives enterpriseId "1234567" and crmId "890". An id
     * shorter than seven characters, or a null id, throws inside the try. The catch logs it, and
     * the later keys stay unset.
     */
    private void constructorCommonParameters(JSONObject jsonObject) {
        try {
            jsonObject.put("customerNumber", customerNumber);
            jsonObject.put("enterpriseId", account_user_id.substring(0, 7));
            jsonObject.put("crmId", account_user_id.substring(7));
            jsonObject.put("password", extenPassword);
            jsonObject.put("agentNumer", cno);
            jsonObject.put("platform", "Android-SDK-10.1.0");
        } catch (Exception e) {
            LogUtils.e("constructorCommonParameters: " + e);
        }
    }

    /**
     * Creates fresh report objects, so nothing carries over from the previous call. pressKeyRecord
     * starts with a "call" entry.
     */
    private void initReportLogParameters() {
        callData = new JSONObject();
        mediaData = new JSONObject();
        pressKeyRecord = new JSONArray();
        signalRecord = new JSONArray();
        socketErrorRecord = new JSONArray();
        constructorCommonParameters(callData);
        constructorCommonParameters(mediaData);
        pressKeyRecord.put(new PressKeyBean(PressKeyBean.Type.call, "").toJson());
    }

    /**
     * Adds the collected records, session id, network type and device details to callData, then
     * posts it. Only the "web_socket_close" error path calls it.
     */
    private void reportOperationLog() {
        try {
            callData.put("pressKeyRecord", pressKeyRecord);
            callData.put("signalRecord", signalRecord);
            callData.put("socketErrorRecord", socketErrorRecord);
            callData.put("sessionId", curSessionId);
            callData.put("netType", TiPhoneNetWorkUtil.getInstance(mContext).GetNetworkType());
            callData.put("systemVersion", SystemUtil.getSystemVersion());
            callData.put("systemModel", SystemUtil.getSystemModel());
            callData.put("systemDeviceBrand", SystemUtil.getDeviceBrand());
            // Prefers telB and falls back to telX. In IVR mode both are null, and org.json's put
            // with a null value removes the customerNumber set by constructorCommonParameters.
            if (telB != null) {
                callData.put("customerNumber", telB);
            } else {
                callData.put("customerNumber", telX);
            }
            if (audioParamsBean != null) {
                callData.put("googNoiseSuppression", audioParamsBean.getGoogNoiseSuppression());
                callData.put("googEchoCancellation", audioParamsBean.getGoogEchoCancellation());
                callData.put("googAutoGainControl", audioParamsBean.getGoogAutoGainControl());
                callData.put("googHighpassFilter", audioParamsBean.getGoogHighpassFilter());
            }
        } catch (JSONException e) {
            LogUtils.e("sendMediaInfoMessage: " + e);
        }
        // The callback only logs the outcome. A failed post is not retried.
        WatchHttpApi.reportOperationLog(strPlatformUrl, callData.toString(), new AsyncHttpClient.JSONObjectCallback() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, JSONObject jsonObject) {
                if (null == e) {
                    if (jsonObject != null) {
                        if (source.code() != 200) {
                            LogUtils.e("postSdkLog: " + source.message());
                        } else {
                            LogUtils.i("postSdkLog: " + jsonObject);
                        }
                    } else {
                        LogUtils.e("/app/actionReport result null error");
                    }
                } else {
                    LogUtils.e("/app/actionReport: " + e);
                    if (jsonObject != null) {
                        LogUtils.e("result: " + jsonObject);
                    }
                }
            }
        });
    }

    /**
     * Stores the credentials, including the two static fields, then creates a JanusServer with
     * this object as its callback target and gives it a new EGL context. No connection is made
     * until a call method runs.
     */
    public PhoneMessageHandle(TiPhoneCallBacks tiPhoneCallBacks, Context mContext, String strServer, String account_user_id, String account_user_password, String account_show_name, String mApiSecret, String strPlatformUrl, String extenPassword, TiPhoneLoginInfoBean.AudioParamsBean audioParamsBean) {
        this.tiPhoneCallBacks = tiPhoneCallBacks;
        this.mContext = mContext;
        PhoneMessageHandle.account_user_id = account_user_id;
        this.account_user_password = account_user_password;
        this.account_show_name = account_show_name;
        apiSecret = mApiSecret;
        this.strPlatformUrl = strPlatformUrl;
        this.extenPassword = extenPassword;
        this.audioParamsBean = audioParamsBean;
        janusServer = new JanusServer(this, strServer, audioParamsBean, tiPhoneCallBacks);
        janusServer.initializeMediaContext(mContext, EglBase.create());
    }

    public boolean isSpeakerphoneEnabled() {
        return janusServer.isSpeakerphoneEnabled();
    }

    /**
     * Records the action in pressKeyRecord before delegating, so it relies on a prior call attempt
     * having created that array. The same applies to mute and hangup.
     */
    public void setEnableSpeakerphone(boolean isEnable) {
        pressKeyRecord.put(new PressKeyBean(PressKeyBean.Type.speaker, String.valueOf(isEnable)).toJson());
        janusServer.setEnableSpeakerphone(isEnable);
    }

    public void setMicrophoneMute(boolean isMute) {
        pressKeyRecord.put(new PressKeyBean(PressKeyBean.Type.mute, String.valueOf(isMute)).toJson());
        janusServer.setMicrophoneMute(isMute);
    }

    /**
     * Two-party mode: clears obClid, customerNumber and telTrunk so that checkInputParams and the
     * getters see only this mode. requestUId must be set before checkRequestUniqueId, and
     * userField before checkInputParams.
     */
    public void call(String cno, String telA, String telX, String telB, String requestUId, Map<String, String> userField) {
        this.telX = telX;
        this.cno = cno;
        this.telB = telB;
        this.telA = telA;
        obClid = null;
        customerNumber = null;
        telTrunk = null;
        this.requestUId = requestUId;
        checkRequestUniqueId();
        this.userField = userField;
        if (checkInputParams()) {
            janusServer.connect();
        }
    }

    /**
     * obClid mode: clears telA and telB, along with the IVR fields, before the same checks and
     * connect.
     */
    public void call(String cno, String obClid, String telX, String requestUId, Map<String, String> userField) {
        this.telX = telX;
        this.cno = cno;
        this.obClid = obClid;
        telB = null;
        telA = null;
        customerNumber = null;
        telTrunk = null;
        this.requestUId = requestUId;
        checkRequestUniqueId();
        this.userField = userField;
        if (checkInputParams()) {
            janusServer.connect();
        }
    }

    /**
     * IVR mode: clears telX, cno, obClid, telA and telB, which makes checkInputParams take its
     * customerNumber/telTrunk branch.
     */
    public void callIVR(String customerNumber, String telTrunk, String requestUId, Map<String, String> userField) {
        this.customerNumber = customerNumber;
        this.telX = null;
        this.telTrunk = telTrunk;
        this.userField = userField;
        this.requestUId = requestUId;
        checkRequestUniqueId();
        this.cno = null;
        this.obClid = null;
        telB = null;
        telA = null;
        if (checkInputParams()) {
            janusServer.connect();
        }
    }

    public void hangup() {
        pressKeyRecord.put(new PressKeyBean(PressKeyBean.Type.hangup, "peer").toJson());
        janusServer.hangup();
    }

    @Override
    public void onSessionCreationSuccess() {
        // A new JanusPluginCallbacks is created for each session, and the methods that delegate to
        // it depend on this having run. The timer is rebuilt if release cleared it.
        janusPluginCallbacks = new JanusPluginCallbacks(this, mContext, account_user_id, account_user_password, account_show_name);
        janusServer.Attach(janusPluginCallbacks);
        if (conversationTimer == null) {
            conversationTimer = new Timer();
        }
        if (conversationTimerTask != null) {
            conversationTimerTask.cancel();
        }
        conversationTimerTask = new TimerTask() {
            @Override
            public void run() {
                conversationHandler.sendEmptyMessage(101);
            }
        };
        // First tick at once, then every 5000 ms until release.
        conversationTimer.schedule(conversationTimerTask, 0, 5000);
    }

    @Override
    public void release() {
        if (conversationTimer != null) {
            conversationTimer.cancel();
            conversationTimer = null;
        }
        conversationTimerTask = null;
        conversationHandler.removeMessages(101);
        curSessionAccepted = false;
        janusServer.release();
    }

    /**
     * Needs janusPluginCallbacks, which exists only after onSessionCreationSuccess. The same holds
     * for getIceServers and insertDtmf.
     */
    public void getSdkStat() {
        janusPluginCallbacks.getSdkStat();
    }

    /**
     * Maps each error type to an action. Socket and server failures release on the UI thread and
     * notify the app. "web_socket_error_report" only records the error and keeps the session.
     * "janus_plugin_callback" releases on the calling thread.
     */
    @Override
    public void onCallbackError(final String type, final String message) {
        LogUtils.e(type + " --- " + message);
        switch (type) {
            case "web_socket":
                MainThreadUtil.getInstance().runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        release();
                        tiPhoneCallBacks.onParamsMessage("netIOFailed", "");
                    }
                });
                break;
            case "web_socket12":
                MainThreadUtil.getInstance().runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        release();
                        tiPhoneCallBacks.onParamsMessage("netIOFailedReport", message);
                    }
                });
                break;
            case "web_socket_close":
                MainThreadUtil.getInstance().runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        release();
                        tiPhoneCallBacks.onParamsMessage("netPeerClosed", "");
                        reportOperationLog();
                    }
                });
                break;
            case "web_socket_error_report":
                try {
                    // The message must be JSON text. If it is not, the error is logged and nothing
                    // is recorded.
                    socketErrorRecord.put(new JSONObject(message));
                } catch (JSONException e) {
                    LogUtils.e("collectionSocketException: " + e);
                }
                break;
            case "janus_server":
            case "janus_server_create_session":
            case "janus_server_plugin_handle":
            case "janus_server_attach_plugin":
            case "janus_server_plugin_message":
            case "janus_plugin_callback_json":
                MainThreadUtil.getInstance().runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        release();
                        tiPhoneCallBacks.onError(message);
                    }
                });
                break;
            case "janus_plugin_callback":
                release();
                onEventMessage(message);
                // A registration failure also records a peer hangup, so the operation log shows
                // how the call ended.
                if (message.equals("registration_failed")) {
                    pressKeyRecord.put(new PressKeyBean(PressKeyBean.Type.hangup, "peer").toJson());
                }
                break;
        }
    }

    @Override
    public void reportMessageLog(JSONObject message) {
        // Signaling messages build up here and are sent with the operation log.
        signalRecord.put(message);
    }

    @Override
    public void onDestroy() {
        MainThreadUtil.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                tiPhoneCallBacks.onDestroy();
            }
        });
    }

    @Override
    public void onEventMessage(final String message) {
        MainThreadUtil.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // The flag is set inside the UI runnable. From then on, each timer tick fetches
                // statistics.
                if (message.equals("accepted")) {
                    curSessionAccepted = true;
                }
                tiPhoneCallBacks.onEventMessage(message);
            }
        });
    }

    @Override
    public void sendMediaInfoMessage(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            // Each socket counter is copied only when present. "mediaStat" is stored under the key
            // "mediaInfo".
            if (jsonObject.has("reConnectSocketCount")) {
                mediaData.put("reConnectSocketCount", jsonObject.getInt("reConnectSocketCount"));
            }
            if (jsonObject.has("closeSocketCount")) {
                mediaData.put("closeSocketCount", jsonObject.getInt("closeSocketCount"));
            }
            if (jsonObject.has("openSocketCount")) {
                mediaData.put("openSocketCount", jsonObject.getInt("openSocketCount"));
            }
            if (jsonObject.has("mediaStat")) {
                mediaData.put("mediaInfo", jsonObject.getString("mediaStat"));
            }
            if (telB != null) {
                mediaData.put("customerNumber", telB);
            } else {
                mediaData.put("customerNumber", telX);
            }
            mediaData.put("sessionId", curSessionId);
            mediaData.put("netType", TiPhoneNetWorkUtil.getInstance(mContext).GetNetworkType());
        } catch (JSONException e) {
            LogUtils.e("sendMediaInfoMessage: " + e);
        }
        // Posted even if parsing failed, with whatever mediaData holds at that point.
        WatchHttpApi.reportWebrtcLog(strPlatformUrl, mediaData.toString(), new AsyncHttpClient.JSONObjectCallback() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, JSONObject jsonObject) {
                if (null == e) {
                    if (jsonObject != null) {
                        LogUtils.i("onCompleted: " + source.toString());
                        if (source.code() != 200) {
                            LogUtils.e("postSdkLog: " + source.message());
                        } else {
                            LogUtils.i("postSdkLog: " + jsonObject);
                        }
                    } else {
                        LogUtils.e("/app/mediaReport result null error");
                    }
                } else {
                    LogUtils.e("/app/mediaReport: " + e);
                    if (jsonObject != null) {
                        LogUtils.e("result: " + jsonObject);
                    }
                }
            }
        });

    }

    /**
     * The stored id is sent as sessionId in both reports and returned by getSessionId.
     */
    public void setCurSessionId(String sessionId) {
        curSessionId = sessionId;
    }

    public void setDebug(boolean isDebug) {
        // Turns LogUtils output on or off through its builder's log switch.
        new LogUtils.Builder().setLogSwitch(isDebug);
    }

    @Override
    public List<PeerConnection.IceServer> getIceServers() {
        return janusPluginCallbacks.getIceServers();
    }

    @Override
    public String getTelX() {
        return telX;
    }

    @Override
    public String getTelB() {
        return telB;
    }

    @Override
    public String getCustomerNumber() {
        return customerNumber;
    }

    @Override
    public String getTelTrunk() {
        return telTrunk;
    }

    @Override
    public String getTelA() {
        return telA;
    }

    @Override
    public String getObClid() {
        return obClid;
    }

    @Override
    public String getCno() {
        return cno;
    }

    @Override
    public String getRequestUId() {
        return requestUId;
    }

    @Override
    public Map<String, String> getUserField() {
        return userField;
    }

    public JanusPluginCallbacks getJanusPluginCallbacks() {
        return janusPluginCallbacks;
    }

    public void insertDtmf(String pressKey, int duration, int interval) {
        janusPluginCallbacks.insertDtmf(pressKey, duration, interval);
    }

    @Override
    public String getSessionId() {
        return curSessionId;
    }
}
