// Stand-in for the WebRTC native media engine (org.webrtc): only the members the call SDK uses, no media.
package org.webrtc;

public interface EglBase {
    interface Context {
    }

    /** Creates the EGL context holder. */
    static EglBase create() {
        final EglBase.Context context = new EglBase.Context() {
        };
        return () -> context;
    }

    Context getEglBaseContext();
}
