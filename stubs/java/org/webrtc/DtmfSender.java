// Stand-in for the WebRTC native media engine (org.webrtc): only the members the call SDK uses, no media.
package org.webrtc;

public class DtmfSender {
    private String tones = "";

    public boolean canInsertDtmf() {
        return true;
    }

    public boolean insertDtmf(String tones, int duration, int interToneGap) {
        this.tones = this.tones + tones;
        return true;
    }

    public String tones() {
        return tones;
    }
}
