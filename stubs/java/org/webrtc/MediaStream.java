// Stand-in for the WebRTC native media engine (org.webrtc): only the members the call SDK uses, no media.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaStream {
    public final List<AudioTrack> audioTracks = new ArrayList<>();
    private final String id;

    public MediaStream(String id) {
        this.id = id;
    }

    public boolean addTrack(AudioTrack track) {
        return audioTracks.add(track);
    }

    public String getId() {
        return id;
    }

    public void dispose() {
        audioTracks.clear();
    }
}
