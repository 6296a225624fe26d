package com.sytenix.janussdk;

import android.content.Context;

import org.json.JSONObject;

/**
 * What the transport reports to the Janus session.
 */
public interface IJanusMessageObserver {
    void onOpen();

    void receivedNewMessage(JSONObject message);

    void onClose();

    void onError(Exception exception);

    void onErrorReport(Exception exception);

    Context getContext();

    /**
     * 1 online, -1 dropped, -2 reconnected on another network type.
     */
    void socketReConnectSuccess(int status);

    void checkEnableReConnectIce();
}
