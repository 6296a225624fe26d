package com.sytenix.janussdk;

import java.math.BigInteger;

/**
 * The transport to the Janus server, and the session values it hands the app.
 */
public interface IJanusMessenger {
    void connect();

    void disconnect();

    void sendMessage(String message);

    void sendMessage(String message, BigInteger sessionId);

    void sendMessage(String message, BigInteger sessionId, BigInteger handleId);

    void receivedMessage(String message);

    void getSession(BigInteger sessionId);

    void getKeepAliveTime(String time);

    void getMediaStat(String stat);

    void sendMediaQos(String qos);
}
