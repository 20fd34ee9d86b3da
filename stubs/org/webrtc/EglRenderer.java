/*
 * Stand-in for WebRTC's EglRenderer. WebRTC's native engine and renderers are not part of this
 * build: nothing is drawn and no listener is ever added, so a removal only releases its waiter.
 */
package org.webrtc;

import java.util.concurrent.CountDownLatch;

public class EglRenderer {
    /** Releases the renderer: with nothing drawn, there is nothing to free. */
    public static void h(EglRenderer renderer) {
    }

    /** Removes a frame listener, then releases whoever waits on the latch. */
    public static void f(EglRenderer renderer, CountDownLatch latch, FrameListener listener) {
        latch.countDown();
    }

    /** Removes a render listener, then releases whoever waits on the latch. */
    public static void b(EglRenderer renderer, CountDownLatch latch, RenderListener listener) {
        latch.countDown();
    }

    /** Told of rendered frames. */
    public interface FrameListener {
    }

    /** Told when rendering happens. */
    public interface RenderListener {
    }
}
