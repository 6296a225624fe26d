package com.sytenix.janussdk;

/**
 * The media of a call; audio is sent and received.
 */
public class JanusMediaConstraints {
    private final boolean sendAudio = true;
    private final boolean recvAudio = true;
    private boolean recvVideo = true;

    public boolean getSendAudio() {
        return sendAudio;
    }

    public boolean getRecvAudio() {
        return recvAudio;
    }

    public void setRecvVideo(boolean recvVideo) {
        this.recvVideo = recvVideo;
    }
}
