/*
 * Stand-in for WebRTC's EglThread. WebRTC's native engine and renderers are not part of this
 * build: there is no EGL thread to run; its tasks have nothing to act on.
 */
package org.webrtc;

public class EglThread {
    public boolean released;

    /** Releases the thread once its last user is gone; true when it was released now. */
    public static boolean b(EglThread thread) {
        synchronized (thread) {
            boolean first = !thread.released;
            thread.released = true;
            return first;
        }
    }

    public static void c(EglThread thread) {
    }

    public static void d(EglThread thread) {
    }

    /** Decides what happens when the thread's users are gone. */
    public interface ReleaseMonitor {
        boolean onRelease(EglThread thread);
    }
}
