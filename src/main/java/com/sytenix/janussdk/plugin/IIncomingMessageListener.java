/*
 * Receives errors, plain messages and raw socket messages from IncomingWebSocketMessenger.
 */
package com.sytenix.janussdk.plugin;

/**
 * @desc 接收外部消息的回调
 *
 */
public interface IIncomingMessageListener {

    void onError(String error);

    void onMessage(String message);

    void onWebSocketMessage(String message);

}
