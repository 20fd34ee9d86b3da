/*
 * Stand-in for WebRTC's EglRenderer. WebRTC's native engine and renderers are not part of this
 * build: nothing is drawn; the renderer keeps its listeners and drops them on release.
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public class EglRenderer {
    public final ArrayList<FrameListener> frameListeners = new ArrayList<>();
    public final ArrayList<RenderListener> renderListeners = new ArrayList<>();

    /** Releases the renderer: its listeners are dropped. */
    public static void h(EglRenderer renderer) {
        synchronized (renderer) {
            renderer.frameListeners.clear();
            renderer.renderListeners.clear();
        }
    }

    /** Removes a frame listener, then releases whoever waits on the latch. */
    public static void f(EglRenderer renderer, CountDownLatch latch, FrameListener listener) {
        synchronized (renderer) {
            renderer.frameListeners.remove(listener);
        }
        latch.countDown();
    }

    /** Removes a render listener, then releases whoever waits on the latch. */
    public static void b(EglRenderer renderer, CountDownLatch latch, RenderListener listener) {
        synchronized (renderer) {
            renderer.renderListeners.remove(listener);
        }
        latch.countDown();
    }

    /** Told of rendered frames. */
    public interface FrameListener {
    }

    /** Told when rendering happens. */
    public interface RenderListener {
    }
}
