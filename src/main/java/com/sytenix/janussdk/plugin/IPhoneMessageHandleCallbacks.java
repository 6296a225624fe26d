/*
 * JanusServer calls onSessionCreationSuccess once the session id is known and reportMessageLog for
 * every received message. It calls onCallbackError with a type such as web_socket_close, onDestroy
 * when the socket closes after release, and getIceServers for the media setup.
 */
package com.sytenix.janussdk.plugin;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.webrtc.PeerConnection;

/**
 * What the Janus session asks of and reports to the call in progress.
 */
public interface IPhoneMessageHandleCallbacks {
    void onSessionCreationSuccess();

    void release();

    void onCallbackError(String type, String message);

    void reportMessageLog(JSONObject message);

    void onDestroy();

    void onEventMessage(String message);

    void sendMediaInfoMessage(String message);

    List<PeerConnection.IceServer> getIceServers();

    String getTelX();

    String getTelB();

    String getCustomerNumber();

    String getTelTrunk();

    String getTelA();

    String getObClid();

    String getCno();

    String getRequestUId();

    Map<String, String> getUserField();

    String getSessionId();
}
