/*
 * JanusServer calls getPlugin to name the plugin in the attach request, success to hand over the
 * handle once the server assigns its id, and onCallbackError when that reply cannot be read.
 */
package com.sytenix.janussdk.plugin;

import com.sytenix.janussdk.JanusPluginHandle;
import com.sytenix.janussdk.JanusSupportedPluginPackages;

import org.json.JSONObject;
import org.webrtc.MediaStream;

/**
 * What a plugin handle reports to the code that attached it.
 */
public interface IJanusPluginCallbacks {
    JanusSupportedPluginPackages getPlugin();

    void success(JanusPluginHandle pluginHandle);

    void onMessage(JSONObject msgParams, JSONObject jsep);

    void onLocalStream(MediaStream stream);

    void onRemoteStream(MediaStream stream);

    void onData(Object data);

    void onDataOpen(Object data);

    void onCleanup();

    void onDetached();

    void onCallbackError(String code, String msg);
}
