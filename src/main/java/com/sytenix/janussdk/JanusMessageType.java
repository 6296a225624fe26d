package com.sytenix.janussdk;

/**
 * The "janus" field of a request or reply, written as its name.
 */
public enum JanusMessageType {
    create, attach, message, trickle, keepalive, hangup, detach, destroy,
    success, error, ack, event, webrtcup, media, slowlink, detached, timeout;

    public static JanusMessageType fromString(String type) {
        for (JanusMessageType t : values()) {
            if (t.name().equals(type)) return t;
        }
        return null;
    }
}
