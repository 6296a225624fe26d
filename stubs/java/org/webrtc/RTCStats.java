// Stand-in for the WebRTC native media engine (org.webrtc): only the members the call SDK uses, no media.
package org.webrtc;

import java.util.Map;

public class RTCStats {
    private final String type;
    private final String id;
    private final Map<String, Object> members;

    public RTCStats(String type, String id, Map<String, Object> members) {
        this.type = type;
        this.id = id;
        this.members = members;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public Map<String, Object> getMembers() {
        return members;
    }

    @Override
    public String toString() {
        return "{type: " + type + ", id: " + id + ", " + members + "}";
    }
}
