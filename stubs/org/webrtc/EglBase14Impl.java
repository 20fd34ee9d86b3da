/*
 * Stand-in for WebRTC's EglBase14Impl. WebRTC's native engine and renderers are not part of this
 * build: its EGL connection holds no display, so releasing it frees nothing.
 */
package org.webrtc;

public class EglBase14Impl implements EglBase {
    /** The EGL 14 display connection. */
    public static class EglConnection implements EglBase.EglConnection {
        @Override
        public void release() {
        }

        /** Releases the connection. */
        public static void a(EglConnection connection) {
            connection.release();
        }
    }
}
