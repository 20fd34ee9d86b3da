/*
 * Stand-in for WebRTC's VideoSink. WebRTC's native engine and renderers are not part of this
 * build: it is told of each frame.
 */
package org.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
