package com.sytenix.janussdk;

import org.json.JSONObject;

/**
 * One offer or answer negotiation: the remote jsep to answer (null to offer), the media, and where
 * the local description goes.
 */
public interface IPluginHandleWebRTCCallbacks {
    JSONObject getJsep();

    Boolean getTrickle();

    JanusMediaConstraints getMedia();

    void onSuccess(JSONObject data);

    void onCallbackError(String code, String msg);
}
