/*
 * Drives a single SIP call through a Janus plugin handle by reacting to the plugin's messages in
 * sequence. success() stores the handle and asks for "configuration". The configuration event
 * fills the TURN and SIP proxy fields and triggers a "register" request. The "registered" event
 * starts an offer whose result is sent as the call request with routing headers. Later events
 * (ringing, progress, calling, accepted, hangup) and any "error" field are forwarded to the
 * IPhoneMessageHandleCallbacks owner. The handle must be set by success() before any other method
 * that uses it is called.
 */
package com.sytenix.janussdk.plugin;

import android.content.Context;

import com.sytenix.janussdk.IPluginHandleWebRTCCallbacks;
import com.sytenix.janussdk.JanusMediaConstraints;
import com.sytenix.janussdk.JanusPluginHandle;
import com.sytenix.janussdk.JanusSupportedPluginPackages;
import com.sytenix.janussdk.PluginHandleSendMessageCallbacks;
import com.sytenix.janussdk.utils.DeviceUtil;
import com.sytenix.janussdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;

public class JanusPluginCallbacks implements IJanusPluginCallbacks {

    /**
     * Receives every event and error from this class, and supplies the call parameters (TelX, CNO,
     * TelA, TelB, trunk, customer number, user fields) read while the call request is built.
     */
    private final IPhoneMessageHandleCallbacks iPhoneMessageHandleCallbacks;
    private final String account_user_id;
    private final String account_user_password;
    private final String account_show_name;
    //ice_server_list
    //获取 turnserver 服务器地址
    private  String turnserver;
    //获取 turnserver 服务器账号
    private  String turnserver_account;
    //获取 turnserver 服务器密码
    private  String turnserver_passwd;
    //获取sip Proxy服务器地址
    private  String sip_server;
    //获取sip Proxy服务器端口
    private  String sip_server_port;

    /**
     * Null until success() runs, so getSdkStat, insertDtmf and each onMessage branch that touches
     * it depend on success() having come first.
     */
    private JanusPluginHandle handle;
    /**
     * Holds the most recent jsep passed to onMessage, including null when a message carries none.
     */
    private JSONObject jsep;
    private final boolean isRingingEventArrived = false;//响铃事件
    /**
     * Set by either "ringing" or "progress", so at most one "progress" is ever forwarded per call,
     * and none after a "ringing".
     */
    private boolean isProgressEventArrived = false;//早期媒体事件
    /**
     * Only ever switched from false to true, on the "hangup" event; nothing shown clears it.
     */
    private boolean isHangupEventArrived = false;
    private JSONObject callData;
    private JSONObject mediaData;
    private JSONArray signalRecord;
    private JSONArray pressKeyRecord;


    /**
     * The three account values are kept for the later "register" request, where they become the
     * SIP identity, auth user, secret and display name.
     */
    public JanusPluginCallbacks(IPhoneMessageHandleCallbacks iPhoneMessageHandleCallbacks,Context context,String account_user_id, String account_user_password, String account_show_name) {
        this.iPhoneMessageHandleCallbacks = iPhoneMessageHandleCallbacks;
        this.account_user_id = account_user_id;
        this.account_user_password = account_user_password;
        this.account_show_name = account_show_name;
    }


    /**
     * Each user field becomes a header prefixed with "P-Sytenix-", and its name plus a comma is
     * appended to sb. The caller then appends its fixed list. For example, field "a" gives header
     * "P-Sytenix-a" and a pass list of "P-Sytenix-a,P-Sytenix-Bind-CNO,...". An exception stops the
     * loop, leaving only the headers added so far.
     */
    private void fillUserFiled(JSONObject jsonObject, StringBuilder sb) {
        try {
            if (iPhoneMessageHandleCallbacks.getUserField() != null) {
                for (String key : iPhoneMessageHandleCallbacks.getUserField().keySet()) {
                    System.out.println("key= " + key + " and value= " + iPhoneMessageHandleCallbacks.getUserField().get(key));
                    String key1 = "P-Sytenix-" + key;
                    sb.append(key1).append(",");
                    jsonObject.put(key1, iPhoneMessageHandleCallbacks.getUserField().get(key));
                }
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            LogUtils.e(e.getMessage());
        }
    }


    /**
     * Builds a one-entry list from the TURN fields, which hold values only after a "configuration"
     * event has been handled; before that the builder gets nulls.
     */
    public List<PeerConnection.IceServer> getIceServers() {
        List<PeerConnection.IceServer> iceServerList = new ArrayList<>();
        iceServerList.add(PeerConnection.IceServer.builder(this.turnserver)
                .setUsername(this.turnserver_account)
                .setPassword(this.turnserver_passwd)
                .createIceServer());
        return iceServerList;
    }


    @Override
    public JanusSupportedPluginPackages getPlugin() {
        return JanusSupportedPluginPackages.JANUS_SIP;
    }

    /**
     * Delegates to the plugin handle, so success() must already have stored it.
     */
    public void getSdkStat() { this.handle.getSdkStat();}

    /**
     * Passes the DTMF digits and timing straight to the handle; it needs the handle from
     * success().
     */
    public void insertDtmf(String signal, int duration, int gap) {
        this.handle.insertDtmf(signal, duration, gap);
    }

    /**
     * Lets the owner poll whether the server has reported "hangup" for this call.
     */
    public boolean isHangup() {
        return isHangupEventArrived;
    }

    @Override
    public void onCallbackError(String code, String msg) {
        // Errors raised by the plugin layer go to the owner unchanged, the same path this class
        // uses for its own failures.
        iPhoneMessageHandleCallbacks.onCallbackError(code, msg);
    }

    @Override
    public void onCleanup() {

    }

    @Override
    public void onData(Object data) {

    }

    @Override
    public void onDataOpen(Object data) {

    }

    @Override
    public void onDetached() {
        LogUtils.e("onDetached");
    }

    @Override
    public void onLocalStream(MediaStream stream) {

    }

    @Override
    public void onMessage(JSONObject msgParams, JSONObject jsep) {
        // The jsep is handled before the event so a remote answer is applied even when the event
        // part of the message fails to parse.
        this.jsep = jsep;

        if (jsep != null) {
            try {
                // Only an "answer" is acted on; "offer" and any other type fall through and are
                // ignored.
                switch (jsep.getString("type")) {
                    case "answer":
                        // The remote answer is applied with trickle off and no media constraints;
                        // success and failure are only logged, not forwarded to the owner.
                        this.handle.handleRemoteJsep(new IPluginHandleWebRTCCallbacks() {
                            final JSONObject myJsep = jsep;

                            @Override
                            public JSONObject getJsep() {
                                return myJsep;
                            }

                            @Override
                            public Boolean getTrickle() {
                                return false;
                            }

                            @Override
                            public JanusMediaConstraints getMedia() {
                                return null;
                            }

                            @Override
                            public void onSuccess(JSONObject data) {
                                LogUtils.d(data.toString());
                            }

                            @Override
                            public void onCallbackError(String code, String msg) {
                                LogUtils.e(msg);
                            }
                        });
                        break;
                    case "offer":
                    default:
                }
            } catch (JSONException e) {
                LogUtils.e(e);
                iPhoneMessageHandleCallbacks.onCallbackError("janus_plugin_callback_json", e.getMessage());
            }
        }

        try {
            // org.json throws instead of returning null when "result" is absent, so such a message
            // goes to the catch below and is reported as a "janus_plugin_callback_json" error.
            JSONObject result = msgParams.getJSONObject("result");
            if (result == null) {
                return;
            }
            final String event = result.getString("event");
            // A one-element array lets the anonymous offer callback read the value later; without
            // a "request" key the call is sent as "call".
            final String[] request = {msgParams.has("request") ? msgParams.getString("request") : "call"};
            LogUtils.d(event);
            switch (event) {
                case "configuration":
                    //获取 turnserver 服务器地址
                    this.turnserver = result.getString("turnserver");
                    //获取 turnserver 服务器账号
                    this.turnserver_account =result.getString("turnserver_account");
                    //获取 turnserver 服务器密码
                    this.turnserver_passwd = result.getString("turnserver_passwd");
                    //获取sip Proxy服务器地址
                    this.sip_server = result.getString("sip_server");
                    //获取sip Proxy服务器端口
                    this.sip_server_port = result.getString("sip_server_port");
                    // Builds the registration message, e.g. server "s" and port "5060" with user
                    // "u1" gives proxy "sip:s:5060" and username "sip:u1@s:5060".
                    JSONObject mediaDotSendMessageMessageContainingAMessage = new JSONObject();
                    JSONObject m_sub = new JSONObject();


                    try {

                        m_sub.put("request", "register");
                        m_sub.put("proxy", "sip:" + sip_server + ":" + sip_server_port);
                        m_sub.put("username", "sip:" + this.account_user_id + "@" + sip_server + ":" + sip_server_port);
                        m_sub.put("authuser", this.account_user_id);
                        m_sub.put("secret", this.account_user_password);
                        m_sub.put("display_name", this.account_show_name);

                        JSONObject m_sub_sub = new JSONObject();
                        // The pass-header entry names User-Agent, whose value is set next to the
                        // device info JSON.
                        m_sub_sub.put("P-Sytenix-Pass-Header", "User-Agent");
                        m_sub_sub.put("User-Agent", DeviceUtil.getDeviceInfoJson());
                        m_sub.put("headers", m_sub_sub);
                        mediaDotSendMessageMessageContainingAMessage.put("message", m_sub);
                        // The replies handled below for this request are "registered", which
                        // places the call, and "registration_failed", which is reported as an
                        // error.
                        handle.sendMessage(new PluginHandleSendMessageCallbacks(mediaDotSendMessageMessageContainingAMessage));

                    } catch (Exception e) {
                        LogUtils.e(e);
                        iPhoneMessageHandleCallbacks.onCallbackError("janus_plugin_callback_json", e.getMessage());
                    }

                    break;
                case "registration_failed":
                    //注册失败
                    iPhoneMessageHandleCallbacks.onCallbackError("janus_plugin_callback", "registration_failed");
                    break;
                case "registered":

                    final JSONObject m_sub_other = new JSONObject();
                    // The offer asks for trickle ICE and no incoming video; the captured jsep is
                    // the one from the message that carried "registered", which may be null.
                    handle.createOffer(new IPluginHandleWebRTCCallbacks() {
                        final JSONObject myJsep = jsep;

                        @Override
                        public JSONObject getJsep() {
                            return myJsep;
                        }

                        @Override
                        public Boolean getTrickle() {
                            return true;
                        }

                        @Override
                        public JanusMediaConstraints getMedia() {
                            JanusMediaConstraints media = new JanusMediaConstraints();
                            media.setRecvVideo(false);
                            return media;
                        }

                        @Override
                        public void onSuccess(JSONObject jsepParams) {
                            try {
                                JSONObject mediaDotSendMessageMessageContainingAMessage = new JSONObject();

                                // The request name comes from the "registered" message, defaulting
                                // to "call" as set above.
                                m_sub_other.put("request", request[0]);
                                // Without both a customer number and a trunk, the call dials TelX
                                // with a "0" prefix. For example, TelX "123" on server "s", port
                                // "5060" gives "sip:0123@s:5060". Otherwise the else branch below
                                // dials the trunk.
                                if (iPhoneMessageHandleCallbacks.getCustomerNumber() == null || iPhoneMessageHandleCallbacks.getTelTrunk() == null) {

                                    m_sub_other.put("uri", "sip:0" + iPhoneMessageHandleCallbacks.getTelX() + "@" + sip_server + ":" + sip_server_port);

                                    // If both CNO and TelB are set, all four Sytenix headers are
                                    // sent. If only CNO is set, the bind headers are sent. If CNO
                                    // is null, the call carries no "headers" at all.
                                    if (iPhoneMessageHandleCallbacks.getCno() == null || iPhoneMessageHandleCallbacks.getTelB() == null) {
                                        if (iPhoneMessageHandleCallbacks.getCno() != null) {
                                            JSONObject m_sub_sub = new JSONObject();
                                            m_sub_sub.put("P-Sytenix-Bind-CNO", iPhoneMessageHandleCallbacks.getCno());
                                            m_sub_sub.put("P-Sytenix-obClid", iPhoneMessageHandleCallbacks.getObClid());
                                            m_sub_sub.put("P-Sytenix-Request-Unique-Id", iPhoneMessageHandleCallbacks.getRequestUId());
                                            StringBuilder sb = new StringBuilder();
                                            fillUserFiled(m_sub_sub, sb);
                                            // The user-defined header names come first, then the
                                            // fixed names, so the pass list covers every header
                                            // put in this object.
                                            m_sub_sub.put("P-Sytenix-Pass-Header", sb.append("P-Sytenix-Bind-CNO,P-Sytenix-obClid,P-Sytenix-Request-Unique-Id"));
                                            m_sub_other.put("headers", m_sub_sub);
                                        }
                                    } else {
                                        JSONObject m_sub_sub = new JSONObject();
                                        StringBuilder sb = new StringBuilder();
                                        m_sub_sub.put("P-Sytenix-Bind-CNO", iPhoneMessageHandleCallbacks.getCno());
                                        m_sub_sub.put("P-Sytenix-Tel-B", iPhoneMessageHandleCallbacks.getTelB());
                                        m_sub_sub.put("P-Sytenix-Tel-A", iPhoneMessageHandleCallbacks.getTelA());
                                        m_sub_sub.put("P-Sytenix-Request-Unique-Id", iPhoneMessageHandleCallbacks.getRequestUId());
                                        //填充 用户自定义字段
                                        fillUserFiled(m_sub_sub, sb);
                                        m_sub_sub.put("P-Sytenix-Pass-Header", sb.append("P-Sytenix-Bind-CNO,P-Sytenix-Tel-B,P-Sytenix-Tel-A,P-Sytenix-Request-Unique-Id"));
                                        m_sub_other.put("headers", m_sub_sub);
                                    }

                                    mediaDotSendMessageMessageContainingAMessage.put("message", m_sub_other);
                                    mediaDotSendMessageMessageContainingAMessage.put("apisecret", PhoneMessageHandle.apiSecret);
                                    // The enterprise id is the first seven characters of the
                                    // account id, e.g. "1234567890" gives "1234567". A shorter id
                                    // makes substring throw, which the catch below reports as a
                                    // JSON callback error.
                                    mediaDotSendMessageMessageContainingAMessage.put("enterprise_id", PhoneMessageHandle.account_user_id.substring(0, 7));
                                    // The locally created offer travels with the call request, so
                                    // the server's answer comes back through the "answer" case
                                    // above.
                                    mediaDotSendMessageMessageContainingAMessage.put("jsep", jsepParams);
                                    handle.sendMessage(new PluginHandleSendMessageCallbacks(mediaDotSendMessageMessageContainingAMessage));

                                } else {
                                    // With both a customer number and a trunk, the URI uses an
                                    // "AAA" prefix before the trunk, e.g. trunk "77" gives
                                    // "sip:AAA77@s:5060", and the customer number travels as a
                                    // header.
                                    m_sub_other.put("uri", "sip:AAA" + iPhoneMessageHandleCallbacks.getTelTrunk() + "@" + sip_server + ":" + sip_server_port);
                                    JSONObject m_sub_sub = new JSONObject();
                                    m_sub_sub.put("P-Sytenix-Customer-Number", iPhoneMessageHandleCallbacks.getCustomerNumber());
                                    m_sub_sub.put("P-Sytenix-Request-Unique-Id", iPhoneMessageHandleCallbacks.getRequestUId());
                                    StringBuilder sb = new StringBuilder();
                                    fillUserFiled(m_sub_sub, sb);
                                    m_sub_sub.put("P-Sytenix-Pass-Header", sb.append("P-Sytenix-Customer-Number,P-Sytenix-Request-Unique-Id"));
                                    m_sub_other.put("headers", m_sub_sub);

                                    mediaDotSendMessageMessageContainingAMessage.put("message", m_sub_other);
                                    mediaDotSendMessageMessageContainingAMessage.put("apisecret", PhoneMessageHandle.apiSecret);
                                    mediaDotSendMessageMessageContainingAMessage.put("enterprise_id", PhoneMessageHandle.account_user_id.substring(0, 7));
                                    mediaDotSendMessageMessageContainingAMessage.put("jsep", jsepParams);
                                    handle.sendMessage(new PluginHandleSendMessageCallbacks(mediaDotSendMessageMessageContainingAMessage));
                                }


                            } catch (Exception e) {
                                LogUtils.e(e);
                                // Any failure while building or sending the call request is
                                // reported with the JSON error code, so the owner sees it like a
                                // parse error.
                                iPhoneMessageHandleCallbacks.onCallbackError("janus_plugin_callback_json", e.getMessage());
                            }
                        }

                        @Override
                        public void onCallbackError(String errorCode, String msg) {
                            iPhoneMessageHandleCallbacks.onCallbackError(errorCode, msg);
                        }
                    });

                    // "registered" is reported as soon as offer creation starts, without waiting
                    // for its onSuccess.
                    iPhoneMessageHandleCallbacks.onEventMessage(event);
                    break;
                case "ringing":
                    isProgressEventArrived = true;
                    iPhoneMessageHandleCallbacks.onEventMessage(event);
                    break;
                case "progress":
                    // A second "progress", or a "progress" after "ringing", is dropped so the
                    // owner hears about early media only once.
                    if (isProgressEventArrived)
                        break;
                    isProgressEventArrived = true;
                    iPhoneMessageHandleCallbacks.onEventMessage(event);
                    break;
                case "calling":
                case "accepted":
                    iPhoneMessageHandleCallbacks.onEventMessage(event);
                    break;
                case "hangup":
                    // Hangup is recorded for isHangup() and then reported through the error
                    // callback with reason "hangup", not as an event message.
                    isHangupEventArrived = true;
                    iPhoneMessageHandleCallbacks.onCallbackError("janus_plugin_callback", "hangup");
                    break;
                // "proceeding" and unknown events are deliberately ignored.
                case "proceeding":
                default:
                    break;
            }
        } catch (JSONException e) {
            LogUtils.e(e);
            iPhoneMessageHandleCallbacks.onCallbackError("janus_plugin_callback_json", e.getMessage());
        }

        try {
            // getString throws when the message has no "error" key; the empty catch below makes
            // that the normal silent path, and only a non-empty error string is forwarded.
            String error = msgParams.getString("error");
            if (error != null && error.equals("") == false) {
                iPhoneMessageHandleCallbacks.onCallbackError("janus_plugin_callback", error);
            }
            return;
        } catch (Exception e) {
        }
    }

    @Override
    public void onRemoteStream(MediaStream stream) {
        // Only the first audio track is enabled, so the remote stream is expected to carry at
        // least one audio track.
        stream.audioTracks.get(0).setEnabled(true);
    }

    @Override
    public void success(JanusPluginHandle pluginHandle) {
        // The handle must be stored before sending, because every later reply is answered through
        // it.
        this.handle = pluginHandle;

        final JSONObject mediaDotSendMessageMessageContainingAMessage = new JSONObject();
        final JSONObject m_sub = new JSONObject();
        try {
            // The "configuration" request starts the chain: its reply fills the TURN and SIP
            // fields and leads to registration.
            m_sub.put("request", "configuration");
            mediaDotSendMessageMessageContainingAMessage.put("message", m_sub);

            handle.sendMessage(new PluginHandleSendMessageCallbacks(mediaDotSendMessageMessageContainingAMessage));
        } catch (Exception e) {
            LogUtils.e(e);
            // A failure here means no configuration request went out, so registration never
            // starts.
            iPhoneMessageHandleCallbacks.onCallbackError("janus_plugin_callback_json", e.getMessage());
        }
    }


}
