/*
 * WebSocket client whose callbacks only write connection events to LogUtils: open, close with its
 * code, reason and remote flag, and errors. Incoming text messages are logged without their
 * content and are not otherwise handled.
 */
package com.sytenix.janussdk;

import com.sytenix.janussdk.utils.LogUtils;

import java.net.URI;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

/**
 * WebSocket 客户端定义类
 */
public class JWebSocketClient extends WebSocketClient {
    /**
     * Sends the given map as extra HTTP headers in the opening handshake, with the library's
     * default protocol draft.
     */
    public JWebSocketClient(URI uri, Map<String, String> map) {
        super(uri, map);
    }

    /**
     * Uses the supplied protocol draft and sends no extra headers.
     */
    public JWebSocketClient(URI uri, Draft_6455 draft) {
        super(uri, draft);
    }

    @Override
    public void onOpen(ServerHandshake serverHandshake) {
        LogUtils.i("JWebSocketClient onOpen: ");
    }

    @Override
    public void onMessage(String s) {
        LogUtils.i("JWebSocketClient onMessage: ");
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        LogUtils.i("JWebSocketClient onClose: code:" + code + "--reason:" + reason + "--remote:" + remote);
    }

    @Override
    public void onError(Exception e) {
        // A null exception is ignored and not logged.
        if (e != null) {
            LogUtils.i("JWebSocketClient onError: " + e.toString());
        }
    }
}
