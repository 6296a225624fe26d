package com.sytenix.janussdk.plugin;

/**
 * The app's listener for call events (the CallStatus names).
 */
public interface OnEventListener {
    void onError(String error);

    void onDestroy();

    void onEventChange(String event, String errMsg);
}
