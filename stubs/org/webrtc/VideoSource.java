/*
 * Stand-in for WebRTC's VideoSource. WebRTC's native engine and renderers are not part of this
 * build: with no native track behind it, a frame it is given goes nowhere.
 */
package org.webrtc;

public class VideoSource {
    /** Takes a captured frame. */
    public static void b(VideoSource source, VideoFrame frame) {
    }
}
