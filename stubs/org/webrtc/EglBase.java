/*
 * Stand-in for WebRTC's EglBase. WebRTC's native engine and renderers are not part of this
 * build: an EGL connection holds no display.
 */
package org.webrtc;

public interface EglBase {
    /** A shared EGL display connection. */
    interface EglConnection {
        void release();
    }
}
