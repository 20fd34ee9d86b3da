/*
 * Stand-in for the flutter_webrtc plugin's CameraRegionUtils. The plugin's camera is not part of
 * this build: no camera region setting is supported.
 */
package com.cloudwebrtc.webrtc.video.camera;

public final class CameraRegionUtils {
    /** Whether the camera supports the given region mode; with no camera, none is. */
    public static boolean a(int mode) {
        return false;
    }
}
