/*
 * Stand-in for WebRTC's RenderSynchronizer. WebRTC's native engine and renderers are not part of this
 * build: there is no display frame clock; its tasks have nothing to act on.
 */
package org.webrtc;

public class RenderSynchronizer {
    public static void a(RenderSynchronizer synchronizer) {
    }

    public static void c(RenderSynchronizer synchronizer) {
    }
}
