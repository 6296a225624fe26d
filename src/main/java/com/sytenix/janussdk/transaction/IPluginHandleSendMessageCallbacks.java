package com.sytenix.janussdk.transaction;

import org.json.JSONObject;

/**
 * A plugin message to send: getMessage() holds "message" (the request body) and, as the request
 * needs, "jsep" and other top-level fields.
 */
public interface IPluginHandleSendMessageCallbacks {
    JSONObject getMessage();

    void onCallbackError(String code, String msg);
}
