package com.sytenix.janussdk;

import org.json.JSONObject;

/**
 * The reply to a message that carries a jsep: an error goes to the negotiation's callbacks, a
 * success with its content.
 */
public class JanusWebRtcTransaction implements ITransactionCallbacks {
    private final JanusSupportedPluginPackages plugin;
    private final IPluginHandleWebRTCCallbacks callbacks;

    public JanusWebRtcTransaction(JanusSupportedPluginPackages plugin, IPluginHandleWebRTCCallbacks callbacks) {
        this.plugin = plugin;
        this.callbacks = callbacks;
    }

    @Override
    public void reportSuccess(JSONObject obj) {
        if (JanusMessageType.error.name().equals(obj.optString("janus"))) {
            callbacks.onCallbackError("janus_server_plugin_message", JanusServer.errorReason(obj));
        } else if (JanusMessageType.success.name().equals(obj.optString("janus"))) {
            callbacks.onSuccess(obj);
        }
    }
}
