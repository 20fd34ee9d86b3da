/*
 * Stand-in for the flutter_webrtc plugin's FrameCapturer. WebRTC's renderers are not part of this
 * build: no frame is captured, so its task has nothing to act on.
 */
package com.cloudwebrtc.webrtc.record;

public class FrameCapturer {
    public static void a(FrameCapturer capturer) {
    }
}
