// Stand-in for the WebRTC native media engine (org.webrtc): only the members the call SDK uses, no media.
package org.webrtc;

public class RtpReceiver {
}
