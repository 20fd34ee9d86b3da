package io.flutter.embedding.engine.renderer;

import android.graphics.SurfaceTexture;

/**
 * Stand-in for Flutter's SurfaceTextureWrapper: the SurfaceTexture behind one texture that the
 * renderer registered.
 */
public class SurfaceTextureWrapper {
    private final SurfaceTexture surfaceTexture;
    private boolean released;

    public SurfaceTextureWrapper(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
    }

    public SurfaceTexture surfaceTexture() {
        return surfaceTexture;
    }

    /** Releases the SurfaceTexture once; later calls do nothing. */
    public void release() {
        if (!released) {
            released = true;
            surfaceTexture.release();
        }
    }
}
