package com.sytenix.janussdk;

import com.sytenix.janussdk.transaction.IPluginHandleSendMessageCallbacks;
import com.sytenix.janussdk.utils.LogUtils;

import org.json.JSONObject;

/**
 * A plugin message whose answer comes back as a plugin event; a refusal is only logged.
 */
public class PluginHandleSendMessageCallbacks implements IPluginHandleSendMessageCallbacks {
    private final JSONObject message;

    public PluginHandleSendMessageCallbacks(JSONObject message) {
        this.message = message;
    }

    @Override
    public JSONObject getMessage() {
        return message;
    }

    @Override
    public void onCallbackError(String code, String msg) {
        LogUtils.e(code + ": " + msg);
    }
}
