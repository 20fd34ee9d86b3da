/*
 * Stand-in for WebRTC's VideoFrame. WebRTC's native engine and renderers are not part of this
 * build: a frame is only handed on, and its buffer released.
 */
package org.webrtc;

public class VideoFrame {
    /** A frame's pixel buffer, freed by release. */
    public interface I420Buffer {
        void release();
    }
}
