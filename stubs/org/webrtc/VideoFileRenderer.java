/*
 * Stand-in for WebRTC's VideoFileRenderer. WebRTC's native engine and renderers are not part of this
 * build: no video file is written; a frame handed to it is released.
 */
package org.webrtc;

public class VideoFileRenderer {
    public static void b(VideoFileRenderer renderer) {
    }

    /** Takes one frame's buffer; with nothing to encode it is released at once. */
    public static void d(VideoFileRenderer renderer, VideoFrame.I420Buffer buffer, VideoFrame frame) {
        buffer.release();
    }
}
