/*
 * Stand-in for WebRTC's SurfaceTextureHelper. WebRTC's native engine and renderers are not part of this
 * build: there is no surface texture; its tasks have nothing to act on.
 */
package org.webrtc;

public class SurfaceTextureHelper {
    public static void a(SurfaceTextureHelper helper) {
    }

    public static void b(SurfaceTextureHelper helper) {
    }

    public static void c(SurfaceTextureHelper helper) {
    }

    public static void g(SurfaceTextureHelper helper) {
    }
}
