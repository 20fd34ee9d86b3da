/*
 * Stand-in for WebRTC's EglBase10Impl. WebRTC's native engine and renderers are not part of this
 * build: its EGL connection holds no display, so releasing it frees nothing.
 */
package org.webrtc;

public class EglBase10Impl implements EglBase {
    /** The EGL 10 display connection. */
    public static class EglConnection implements EglBase.EglConnection {
        @Override
        public void release() {
        }

        /** Releases the connection. */
        public static void b(EglConnection connection) {
            connection.release();
        }
    }
}
