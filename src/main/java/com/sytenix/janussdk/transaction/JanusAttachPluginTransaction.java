/*
 * Routes the server's answer to one attach request: a "success" reply goes to the server together
 * with the plugin and callbacks given at construction, so both reach the new handle, and any other
 * reply is reported to those same callbacks.
 */
package com.sytenix.janussdk.transaction;

import com.sytenix.janussdk.ITransactionCallbacks;
import com.sytenix.janussdk.JanusMessageType;
import com.sytenix.janussdk.JanusServer;
import com.sytenix.janussdk.JanusSupportedPluginPackages;
import com.sytenix.janussdk.plugin.IJanusPluginCallbacks;

import org.json.JSONObject;

/**
 * The reply to "attach": the plugin handle's id, or the reason it was refused.
 */
public class JanusAttachPluginTransaction implements ITransactionCallbacks {
    private final JanusServer server;
    private final JanusSupportedPluginPackages plugin;
    private final IJanusPluginCallbacks pluginCallbacks;

    public JanusAttachPluginTransaction(JanusServer server, JanusSupportedPluginPackages plugin, IJanusPluginCallbacks pluginCallbacks) {
        this.server = server;
        this.plugin = plugin;
        this.pluginCallbacks = pluginCallbacks;
    }

    @Override
    public void reportSuccess(JSONObject obj) {
        // optString gives an empty string when "janus" is missing, so such a reply counts as a
        // refusal instead of throwing.
        if (JanusMessageType.success.name().equals(obj.optString("janus"))) {
            server.attachPluginSuccess(obj, plugin, pluginCallbacks);
        } else {
            pluginCallbacks.onCallbackError("janus_server_attach_plugin", JanusServer.errorReason(obj));
        }
    }
}
