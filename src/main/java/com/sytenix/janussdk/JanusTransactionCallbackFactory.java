/*
 * Maps a TransactionType to a new ITransactionCallbacks object, with one overload for each kind of
 * caller callback. Each overload handles only a few types and returns null for any other, so a
 * caller must pick the overload that matches the type it passes. A null result means no
 * transaction object was built for that pair.
 */
package com.sytenix.janussdk;

import com.sytenix.janussdk.plugin.IJanusPluginCallbacks;
import com.sytenix.janussdk.transaction.IPluginHandleSendMessageCallbacks;
import com.sytenix.janussdk.transaction.JanusAttachPluginTransaction;
import com.sytenix.janussdk.transaction.JanusCreateSessionTransaction;
import com.sytenix.janussdk.transaction.JanusSendPluginMessageTransaction;
import com.sytenix.janussdk.transaction.JanusServerMessageTransaction;

class JanusTransactionCallbackFactory {
    public static ITransactionCallbacks createNewTransactionCallback(
            JanusServer server, TransactionType transactionType)
    {
        // Only create is handled here, since the session transaction needs nothing but the server.
        switch (transactionType)
        {
            case create:
                return new JanusCreateSessionTransaction(server);
            default:
                return null;
        }
    }

    public static ITransactionCallbacks createNewTransactionCallback(
            JanusServer server, TransactionType transactionType, JanusSupportedPluginPackages pluginPackage,
            IPluginHandleWebRTCCallbacks callbacks) {

        // The server argument is not used; the WebRTC transaction is built from the plugin package
        // and callbacks alone, and any other type gives null.
        switch (transactionType) {
            case plugin_handle_webrtc_message:
                return new JanusWebRtcTransaction(pluginPackage, callbacks);
            default:
                return null;
        }
    }
    public static ITransactionCallbacks createNewTransactionCallback(
            JanusServer server, TransactionType transactionType,
            JanusSupportedPluginPackages pluginPackage, IJanusPluginCallbacks pluginCallBack)

    {
        // create ignores the plugin package and callback here, giving the same object as the
        // two-argument overload; attach and server both pass the package and callback on.
        switch (transactionType)
        {
            case create:
                return new JanusCreateSessionTransaction(server);
            case attach:
                return new JanusAttachPluginTransaction(server, pluginPackage, pluginCallBack);
            case server:
                return new JanusServerMessageTransaction(server,pluginPackage,pluginCallBack);
            default:
                return null;
        }
    }

    public static ITransactionCallbacks createNewTransactionCallback(
            JanusServer server, TransactionType transactionType,
            JanusSupportedPluginPackages pluginPackage, IPluginHandleSendMessageCallbacks callback)

    {
        // Only plugin_handle_message yields an object, and the server is not passed to it.
        switch (transactionType)
        {
            case plugin_handle_message:
                return new JanusSendPluginMessageTransaction(pluginPackage, callback);
            default:
                return null;
        }
    }
}
