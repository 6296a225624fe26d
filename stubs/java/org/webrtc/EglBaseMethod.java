// Stand-in for the WebRTC native media engine (org.webrtc): only the members the call SDK uses, no media.
package org.webrtc;

/** Creates the EGL context holder, as the SDK names it. */
public class EglBaseMethod {
    public static EglBase create() {
        final EglBase.Context context = new EglBase.Context() {
        };
        return () -> context;
    }
}
