/*
 * Stand-in for WebRTC's VideoSource. WebRTC's native engine and renderers are not part of this
 * build: with no native track behind it, the source keeps the latest frame it was given.
 */
package org.webrtc;

public class VideoSource {
    public VideoFrame lastFrame;

    /** Takes a captured frame. */
    public static void b(VideoSource source, VideoFrame frame) {
        synchronized (source) {
            source.lastFrame = frame;
        }
    }
}
