/*
 * Kinds of transaction callback that JanusServer asks the factory to build.
 */
package com.sytenix.janussdk;

public enum TransactionType {
    create, attach, server, plugin_handle_message, plugin_handle_webrtc_message
}
