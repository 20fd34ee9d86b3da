/*
 * Stand-in for WebRTC's ScreenCapturerAndroid. WebRTC's native engine and renderers are not part of this
 * build: the screen is not captured; its task has nothing to act on.
 */
package org.webrtc;

public class ScreenCapturerAndroid {
    public static void a(ScreenCapturerAndroid capturer) {
    }
}
