/*
 * Drives one Janus session for a call over a websocket messenger. connect sets the audio mode,
 * starts the in-call notification and opens the socket, and onOpen then sends create. The create
 * reply sets sessionId and starts a 25-second keepalive, after which attach can follow. Every
 * request carries a transaction id, and its callback waits in transactions until the first reply
 * with that id. Events are routed by sender to the handle stored at attach. hangup asks each
 * handle to hang up, while release tears everything down once.
 */
package com.sytenix.janussdk;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.sytenix.janussdk.bean.TiPhoneLoginInfoBean;
import com.sytenix.janussdk.plugin.IJanusPluginCallbacks;
import com.sytenix.janussdk.plugin.IPhoneMessageHandleCallbacks;
import com.sytenix.janussdk.plugin.TiPhoneCallBacks;
import com.sytenix.janussdk.transaction.IPluginHandleSendMessageCallbacks;
import com.sytenix.janussdk.utils.LogUtils;

import java.math.BigInteger;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.EglBase;
import org.webrtc.PeerConnection;

/**
 * One Janus session over the websocket, for one call: creates the session once the socket opens,
 * attaches the plugin, sends plugin and handle messages, routes each reply to the transaction that
 * asked (ack, success, error) and each event to the handle that sent it (by "sender"), keeps the
 * session alive, and routes the call's audio through AudioManager.
 */
public class JanusServer implements IJanusMessageObserver {
    /**
     * Both the first delay and the interval of the keepalive timer, in ms: 25 * 1000 = 25,000, so
     * keepalives go out 25 s, 50 s, 75 s and so on after session creation.
     */
    private static final long KEEP_ALIVE_MS = 25 * 1000;

    private final IPhoneMessageHandleCallbacks callbacks;
    private final String serverUri;
    private final TiPhoneLoginInfoBean.AudioParamsBean audioParamsBean;
    private final TiPhoneCallBacks tiPhoneCallBacks;
    /**
     * Pending reply callbacks keyed by transaction id; the first ack, success or error carrying an
     * id removes its entry, so each callback runs at most once.
     */
    private final Map<String, ITransactionCallbacks> transactions = new ConcurrentHashMap<>();
    /**
     * Attached handles by the id the server assigned; events find their handle through the
     * message's sender, and a detached event removes the entry.
     */
    private final Map<BigInteger, JanusPluginHandle> handles = new ConcurrentHashMap<>();
    /**
     * Plugin callbacks by handle id, looked up when building the transaction for a trickle or
     * hangup request.
     */
    private final Map<BigInteger, IJanusPluginCallbacks> pluginCallbacks = new ConcurrentHashMap<>();
    /**
     * Created anew by each connect; before that it is null and send drops every message.
     */
    private IJanusMessenger messenger;
    private Context context;
    private EglBase eglBase;
    private AudioManager audioManager;
    /**
     * Null until the create reply is parsed, and until then requests carry no session_id; volatile
     * because the keepalive timer's thread reads it through send.
     */
    private volatile BigInteger sessionId;
    /**
     * Set once by release; it makes hangup and any later release return at once, and tells onClose
     * that the close was asked for.
     */
    private volatile boolean released = false;
    /**
     * Set by hangup; together with released it makes checkIsHangup true, which stops ICE restarts
     * from being flagged.
     */
    private volatile boolean hangupRequested = false;
    /**
     * 1 while ICE is fine, -1 after an abnormal drop (the next offer restarts ICE).
     */
    private volatile int reIceStatus = 1;
    /**
     * Epoch ms at session creation, the base for the elapsed seconds reported after each keepalive
     * reply.
     */
    private long sessionStart;
    private Timer keepAliveTimer;

    public JanusServer(IPhoneMessageHandleCallbacks callbacks, String serverUri, TiPhoneLoginInfoBean.AudioParamsBean audioParamsBean, TiPhoneCallBacks tiPhoneCallBacks) {
        this.callbacks = callbacks;
        this.serverUri = serverUri;
        this.audioParamsBean = audioParamsBean;
        this.tiPhoneCallBacks = tiPhoneCallBacks;
    }

    /**
     * The "reason" of a Janus error reply, or of a plugin's error.
     */
    public static String errorReason(JSONObject obj) {
        // Example: {"error":{"reason":"No such handle"}} gives "No such handle"; a reply with no
        // error object gives its whole JSON text.
        JSONObject error = obj.optJSONObject("error");
        return error != null ? error.optString("reason") : obj.toString();
    }

    public void initializeMediaContext(Context context, EglBase eglBase) {
        // Keeps the application context rather than the caller's and takes the audio manager from
        // it; this must run before connect, which uses both.
        this.context = context.getApplicationContext();
        this.eglBase = eglBase;
        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public Context getContext() {
        return context;
    }

    /**
     * Opens the websocket; the session is created in onOpen. The in-call notification runs until
     * release.
     */
    public void connect() {
        // Communication mode is set before the socket opens, and release restores MODE_NORMAL.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        context.startService(new Intent(context, JanusNotificationService.class));
        // This server is the messenger's observer, so the socket's open, messages, errors and
        // close come back through onOpen, receivedNewMessage, onError and onClose.
        messenger = new JanusWebsocketMessenger(serverUri, this, tiPhoneCallBacks);
        messenger.connect();
    }

    private String newTransaction(ITransactionCallbacks transaction) {
        // Example: a random UUID without dashes is 32 hex characters, and its first 12 become the
        // id. Without a callback the id is still sent but never registered, so its reply finds no
        // entry.
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        if (transaction != null) {
            transactions.put(id, transaction);
        }
        return id;
    }

    private void send(JSONObject message) {
        // Read once into a local so that the null check and the send use the same messenger.
        IJanusMessenger m = messenger;
        if (m != null) {
            m.sendMessage(message.toString(), sessionId);
        }
    }

    private JSONObject request(JanusMessageType type, ITransactionCallbacks transaction) throws JSONException {
        JSONObject message = new JSONObject();
        message.put("janus", type.name());
        message.put("transaction", newTransaction(transaction));
        // Left out of the create request, whose reply is what gives the session its id.
        if (sessionId != null) {
            message.put("session_id", sessionId);
        }
        return message;
    }

    @Override
    public void onOpen() {
        try {
            // Sent as soon as the socket opens; a failure to build the JSON is reported as a
            // janus_server_create_session error.
            send(request(JanusMessageType.create, JanusTransactionCallbackFactory.createNewTransactionCallback(this, TransactionType.create)));
        } catch (JSONException e) {
            onCallbackError("janus_server_create_session", e.getMessage());
        }
    }

    public void onSessionCreationSuccess(JSONObject obj) {
        try {
            // The id is read from data.id as a decimal string; if it is missing, the method stops
            // here with a janus_server_create_session error and no keepalive starts.
            sessionId = new BigInteger(obj.getJSONObject("data").getString("id"));
        } catch (JSONException e) {
            onCallbackError("janus_server_create_session", e.getMessage());
            return;
        }
        sessionStart = System.currentTimeMillis();
        messenger.getSession(sessionId);
        // A daemon timer, so it does not keep the process alive on its own; release cancels it.
        keepAliveTimer = new Timer(true);
        keepAliveTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                keepAlive();
            }
        }, KEEP_ALIVE_MS, KEEP_ALIVE_MS);
        // Called last, after keepalives are scheduled, so the call can attach right away.
        callbacks.onSessionCreationSuccess();
    }

    private void keepAlive() {
        try {
            // The null plugin callbacks are cast to pick the right factory overload; the reply is
            // handled as a server transaction.
            send(request(JanusMessageType.keepalive, JanusTransactionCallbackFactory.createNewTransactionCallback(this, TransactionType.server, null, (IJanusPluginCallbacks) null)));
        } catch (JSONException e) {
            LogUtils.e(e);
        }
    }

    public void onKeepAliveAnswered() {
        // Reports whole seconds since session creation: a reply 50,400 ms in gives 50,400 / 1000 =
        // 50, which is sent as "50".
        messenger.getKeepAliveTime(String.valueOf((System.currentTimeMillis() - sessionStart) / 1000));
    }

    public void Attach(IJanusPluginCallbacks pluginCallbacks) {
        try {
            JSONObject message = request(JanusMessageType.attach, JanusTransactionCallbackFactory.createNewTransactionCallback(this, TransactionType.attach, pluginCallbacks.getPlugin(), pluginCallbacks));
            // The plugin's package name, such as janus.plugin.sip, goes in the attach request's
            // plugin field.
            message.put("plugin", pluginCallbacks.getPlugin().toString());
            send(message);
        } catch (JSONException e) {
            onCallbackError("janus_server_attach_plugin", e.getMessage());
        }
    }

    public void attachPluginSuccess(JSONObject obj, JanusSupportedPluginPackages plugin, IJanusPluginCallbacks pluginCallbacks) {
        BigInteger handleId;
        try {
            // The handle id is the reply's data.id; if it cannot be read, the failure goes to the
            // plugin's callbacks and nothing is stored.
            handleId = new BigInteger(obj.getJSONObject("data").getString("id"));
        } catch (JSONException e) {
            pluginCallbacks.onCallbackError("janus_server_attach_plugin", e.getMessage());
            return;
        }
        JanusPluginHandle handle = new JanusPluginHandle(this, plugin, handleId, pluginCallbacks, context, eglBase);
        // Both maps are filled before success, so events that arrive right after attaching can be
        // routed.
        handles.put(handleId, handle);
        this.pluginCallbacks.put(handleId, pluginCallbacks);
        pluginCallbacks.success(handle);
    }

    /**
     * A plugin message: the callbacks' "message" goes as the body, any other field (jsep,
     * apisecret, ...) as it is.
     */
    public void sendMessage(TransactionType type, BigInteger handleId, IPluginHandleSendMessageCallbacks sendCallbacks, JanusSupportedPluginPackages plugin) {
        try {
            JSONObject message = request(JanusMessageType.message, JanusTransactionCallbackFactory.createNewTransactionCallback(this, type, plugin, sendCallbacks));
            JSONObject content = sendCallbacks.getMessage();
            // Example: {"message":{"request":"hangup"}} becomes "body":{"request":"hangup"} beside
            // janus, transaction, session_id and handle_id, while a jsep key is copied unchanged.
            for (Iterator<String> keys = content.keys(); keys.hasNext(); ) {
                String key = keys.next();
                message.put("message".equals(key) ? "body" : key, content.get(key));
            }
            message.put("handle_id", handleId);
            send(message);
        } catch (JSONException e) {
            // A JSON failure goes to the sender's callbacks, not to the call's.
            sendCallbacks.onCallbackError("janus_server_plugin_message", e.getMessage());
        }
    }

    /**
     * A handle request (trickle, hangup) with the given payload.
     */
    public void sendMessage(JSONObject payload, JanusMessageType type, BigInteger handleId) {
        // The handle may already be gone after a detached event, in which case its plugin is
        // passed as null.
        JanusPluginHandle handle = handles.get(handleId);
        try {
            JSONObject message = request(type, JanusTransactionCallbackFactory.createNewTransactionCallback(this, TransactionType.server, handle == null ? null : handle.plugin, pluginCallbacks.get(handleId)));
            // Payload keys are copied unchanged to the top level of the request; unlike the plugin
            // message above, no key is renamed.
            for (Iterator<String> keys = payload.keys(); keys.hasNext(); ) {
                String key = keys.next();
                message.put(key, payload.get(key));
            }
            message.put("handle_id", handleId);
            send(message);
        } catch (JSONException e) {
            LogUtils.e(e);
        }
    }

    @Override
    public void receivedNewMessage(JSONObject message) {
        // Every parsed message is logged to the call first, even one of unknown type.
        callbacks.reportMessageLog(message);
        JanusMessageType type = JanusMessageType.fromString(message.optString("janus"));
        if (type == null) {
            LogUtils.e("unknown janus message: " + message);
            return;
        }
        // Only events and detaches use the handle; replies are matched by transaction instead.
        BigInteger sender = message.has("sender") ? new BigInteger(message.optString("sender")) : null;
        JanusPluginHandle handle = sender == null ? null : handles.get(sender);
        switch (type) {
            case ack:
            case success:
            case error:
                // The entry is removed, not just read, so an ack consumes it and a later reply
                // with the same transaction finds none. An error with no callback still reaches
                // the call.
                ITransactionCallbacks transaction = transactions.remove(message.optString("transaction"));
                if (transaction != null) {
                    transaction.reportSuccess(message);
                } else if (type == JanusMessageType.error) {
                    onCallbackError("janus_server", errorReason(message));
                }
                break;
            case event:
                if (handle != null) {
                    JSONObject pluginData = message.optJSONObject("plugindata");
                    // The plugin gets plugindata.data and the jsep. The data is an empty object
                    // when plugindata is missing and null when plugindata has no data object; the
                    // jsep is null when absent.
                    handle.onMessage(pluginData == null ? new JSONObject() : pluginData.optJSONObject("data"), message.optJSONObject("jsep"));
                }
                break;
            case detached:
                if (handle != null) {
                    // Removed before onDetached so that no later event reaches it.
                    handles.remove(sender);
                    handle.onDetached();
                }
                break;
            case timeout:
                // The server dropped the session: the socket goes too, which ends the call.
                if (messenger != null) {
                    messenger.disconnect();
                }
                break;
            default:
                LogUtils.d("janus " + type + ": " + message);
                break;
        }
    }

    public void hangup() {
        if (released) {
            return;
        }
        // Marks the call as ending so checkEnableReConnectIce stops flagging ICE restarts; the
        // session itself stays until release.
        hangupRequested = true;
        if (handles.isEmpty()) {
            // Nothing attached yet: the call ends here.
            callbacks.onCallbackError("janus_plugin_callback", "hangup");
            return;
        }
        for (JanusPluginHandle handle : handles.values()) {
            try {
                // Sent through each handle as a plugin message whose body is {"request":"hangup"}.
                JSONObject message = new JSONObject().put("message", new JSONObject().put("request", "hangup"));
                handle.sendMessage(new PluginHandleSendMessageCallbacks(message));
            } catch (JSONException e) {
                LogUtils.e(e);
            }
        }
    }

    /**
     * Ends the session: local media, the session on the server, the socket, the call's audio route
     * and the notification. Runs once.
     */
    public void release() {
        if (released) {
            return;
        }
        released = true;
        // The keepalive stops first so that none follows the destroy request.
        if (keepAliveTimer != null) {
            keepAliveTimer.cancel();
        }
        // Each handle hangs up its local media before the map is cleared, so late events find no
        // handle.
        for (JanusPluginHandle handle : handles.values()) {
            handle.hangUp();
        }
        handles.clear();
        if (sessionId != null) {
            try {
                // Sent only once a session exists, with no callback registered, so its reply is
                // not tracked.
                send(request(JanusMessageType.destroy, null));
            } catch (JSONException e) {
                LogUtils.e(e);
            }
        }
        if (messenger != null) {
            // Because released is already set, a close reported by the messenger afterwards makes
            // onClose call onDestroy rather than report an error.
            messenger.disconnect();
        }
        // Undoes connect's audio settings: speaker off, microphone unmuted, normal mode.
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMicrophoneMute(false);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        context.stopService(new Intent(context, JanusNotificationService.class));
    }

    @Override
    public void onClose() {
        // A close after release is the expected end; otherwise the socket dropped mid-session and
        // the call gets a web_socket_close error.
        if (released) {
            callbacks.onDestroy();
        } else {
            callbacks.onCallbackError("web_socket_close", "");
        }
    }

    @Override
    public void onError(Exception exception) {
        callbacks.onCallbackError("web_socket", String.valueOf(exception));
    }

    @Override
    public void onErrorReport(Exception exception) {
        try {
            // The report is a JSON object holding the current epoch ms under time and the
            // exception text under error, passed as the message of a web_socket_error_report
            // error.
            JSONObject report = new JSONObject();
            report.put("time", System.currentTimeMillis());
            report.put("error", String.valueOf(exception));
            callbacks.onCallbackError("web_socket_error_report", report.toString());
        } catch (JSONException e) {
            LogUtils.e(e);
        }
    }

    @Override
    public void socketReConnectSuccess(int status) {
        LogUtils.i("websocket status: " + status);
    }

    /**
     * After the socket came back, the media path is renegotiated with an ICE restart on the next offer.
     */
    @Override
    public void checkEnableReConnectIce() {
        // Skipped when no handle is attached or once a hangup was asked, so only a live call is
        // renegotiated.
        if (!handles.isEmpty() && !checkIsHangup()) {
            updateIceConnectStatus(-1);
        }
    }

    public void onCallbackError(String type, String message) {
        callbacks.onCallbackError(type, message);
    }

    public boolean checkIsHangup() {
        // True from hangup onward, even before release.
        return hangupRequested || released;
    }

    public int getReIceStatus() {
        return reIceStatus;
    }

    public void updateIceConnectStatus(int status) {
        reIceStatus = status;
    }

    public TiPhoneLoginInfoBean.AudioParamsBean getAudioParamsBean() {
        return audioParamsBean;
    }

    public List<PeerConnection.IceServer> getIceServers() {
        return callbacks.getIceServers();
    }

    public void sendMediaQos(String qos) {
        // Needs connect to have run, since messenger is null before it.
        messenger.sendMediaQos(qos);
    }

    public void sendMediaInfoMessage(String stat) {
        messenger.getMediaStat(stat);
    }

    /**
     * These read and change the system audio route directly; release turns the speaker off and
     * unmutes the microphone.
     */
    public boolean isSpeakerphoneEnabled() {
        return audioManager.isSpeakerphoneOn();
    }

    public void setEnableSpeakerphone(boolean enable) {
        audioManager.setSpeakerphoneOn(enable);
    }

    public void setMicrophoneMute(boolean mute) {
        audioManager.setMicrophoneMute(mute);
    }
}
