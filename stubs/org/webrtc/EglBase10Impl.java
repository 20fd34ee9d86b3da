/*
 * Stand-in for WebRTC's EglBase10Impl. WebRTC's native engine and renderers are not part of this
 * build: its EGL connection only records its release.
 */
package org.webrtc;

public class EglBase10Impl implements EglBase {
    /** The EGL 10 display connection. */
    public static class EglConnection implements EglBase.EglConnection {
        public boolean released;

        @Override
        public void release() {
            released = true;
        }

        /** Releases the connection. */
        public static void b(EglConnection connection) {
            connection.release();
        }
    }
}
