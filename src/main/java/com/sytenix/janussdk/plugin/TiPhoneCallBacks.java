/*
 * Interface through which the SDK reports parameter results, call events, errors and teardown to
 * the app.
 */
package com.sytenix.janussdk.plugin;

public interface TiPhoneCallBacks {
    void onParamsMessage(String params, String result);

    void onEventMessage(String message);

    void onEventMessage(String message, String uuid);

    void onError(String error);

    void onDestroy();
}
