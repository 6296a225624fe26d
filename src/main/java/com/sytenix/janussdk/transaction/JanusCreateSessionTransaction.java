/*
 * Routes the server's answer to a create-session request: a "success" reply is handed to the
 * server to take up the new session, and any other reply is reported as an error through the
 * server itself.
 */
package com.sytenix.janussdk.transaction;

import com.sytenix.janussdk.ITransactionCallbacks;
import com.sytenix.janussdk.JanusMessageType;
import com.sytenix.janussdk.JanusServer;

import org.json.JSONObject;

/**
 * The reply to "create": the new session's id, or the reason it was refused.
 */
public class JanusCreateSessionTransaction implements ITransactionCallbacks {
    private final JanusServer server;

    public JanusCreateSessionTransaction(JanusServer server) {
        this.server = server;
    }

    @Override
    public void reportSuccess(JSONObject obj) {
        if (JanusMessageType.success.name().equals(obj.optString("janus"))) {
            server.onSessionCreationSuccess(obj);
        } else {
            server.onCallbackError("janus_server_create_session", JanusServer.errorReason(obj));
        }
    }
}
