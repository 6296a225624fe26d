package com.sytenix.janussdk.transaction;

import com.sytenix.janussdk.ITransactionCallbacks;
import com.sytenix.janussdk.JanusMessageType;
import com.sytenix.janussdk.JanusServer;
import com.sytenix.janussdk.JanusSupportedPluginPackages;

import org.json.JSONObject;

/**
 * The reply to a plugin message: an ack means the answer follows as a plugin event; an error goes
 * to the message's callbacks.
 */
public class JanusSendPluginMessageTransaction implements ITransactionCallbacks {
    private final JanusSupportedPluginPackages plugin;
    private final IPluginHandleSendMessageCallbacks callbacks;

    public JanusSendPluginMessageTransaction(JanusSupportedPluginPackages plugin, IPluginHandleSendMessageCallbacks callbacks) {
        this.plugin = plugin;
        this.callbacks = callbacks;
    }

    @Override
    public void reportSuccess(JSONObject obj) {
        if (JanusMessageType.error.name().equals(obj.optString("janus"))) {
            callbacks.onCallbackError("janus_server_plugin_message", JanusServer.errorReason(obj));
        }
    }
}
