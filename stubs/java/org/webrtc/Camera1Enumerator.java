// Stand-in for the WebRTC native media engine (org.webrtc): only the members the call SDK uses, no media.
package org.webrtc;

/** No cameras here. */
public class Camera1Enumerator {
    public Camera1Enumerator(boolean captureToTexture) {
    }

    public String[] getDeviceNames() {
        return new String[0];
    }

    public boolean isFrontFacing(String deviceName) {
        return false;
    }

    public boolean isBackFacing(String deviceName) {
        return false;
    }

    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return null;
    }
}
