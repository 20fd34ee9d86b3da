/*
 * Stand-in for WebRTC's EglBase14Impl. WebRTC's native engine and renderers are not part of this
 * build: its EGL connection only records its release.
 */
package org.webrtc;

public class EglBase14Impl implements EglBase {
    /** The EGL 14 display connection. */
    public static class EglConnection implements EglBase.EglConnection {
        public boolean released;

        @Override
        public void release() {
            released = true;
        }

        /** Releases the connection. */
        public static void a(EglConnection connection) {
            connection.release();
        }
    }
}
