package com.sytenix.janussdk.transaction;

import com.sytenix.janussdk.ITransactionCallbacks;
import com.sytenix.janussdk.JanusMessageType;
import com.sytenix.janussdk.JanusServer;
import com.sytenix.janussdk.JanusSupportedPluginPackages;
import com.sytenix.janussdk.plugin.IJanusPluginCallbacks;

import org.json.JSONObject;

/**
 * The reply to a session request (keepalive, no plugin) or a handle request (trickle, hangup): a
 * refusal goes to the plugin's callbacks, or to the session when there is no plugin; an answered
 * keepalive is counted by the session.
 */
public class JanusServerMessageTransaction implements ITransactionCallbacks {
    private final JanusServer server;
    private final JanusSupportedPluginPackages plugin;
    private final IJanusPluginCallbacks pluginCallbacks;

    public JanusServerMessageTransaction(JanusServer server, JanusSupportedPluginPackages plugin, IJanusPluginCallbacks pluginCallbacks) {
        this.server = server;
        this.plugin = plugin;
        this.pluginCallbacks = pluginCallbacks;
    }

    @Override
    public void reportSuccess(JSONObject obj) {
        if (JanusMessageType.error.name().equals(obj.optString("janus"))) {
            if (pluginCallbacks != null) {
                pluginCallbacks.onCallbackError("janus_server", JanusServer.errorReason(obj));
            } else {
                server.onCallbackError("janus_server", JanusServer.errorReason(obj));
            }
        } else if (plugin == null) {
            server.onKeepAliveAnswered();
        }
    }
}
