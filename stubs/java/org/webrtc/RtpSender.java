// Stand-in for the WebRTC native media engine (org.webrtc): only the members the call SDK uses, no media.
package org.webrtc;

public class RtpSender {
    private final MediaStreamTrack track;
    private final DtmfSender dtmf = new DtmfSender();

    public RtpSender(MediaStreamTrack track) {
        this.track = track;
    }

    public MediaStreamTrack track() {
        return track;
    }

    public DtmfSender dtmf() {
        return dtmf;
    }
}
