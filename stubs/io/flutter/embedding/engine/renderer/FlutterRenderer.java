package io.flutter.embedding.engine.renderer;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import io.flutter.embedding.engine.FlutterJNI;

import java.util.HashMap;

import unnamed.TextureHandle;

/**
 * Stand-in for Flutter's FlutterRenderer: it draws nothing (the native engine is not rebuilt), but
 * hands out SurfaceTexture-backed textures (for the video preview).
 */
public class FlutterRenderer {
    /** The engine bridge. */
    public final FlutterJNI flutterJNI;
    /** Registered textures by id. */
    public final HashMap<Long, TextureHandle> textures = new HashMap<>();
    public long nextTextureId = 0L;

    public FlutterRenderer(FlutterJNI flutterJNI) {
        this.flutterJNI = flutterJNI;
    }

    /** Registers a new SurfaceTexture under the next texture id. */
    public TextureHandle createSurfaceTexture() {
        SurfaceTexture surfaceTexture = new SurfaceTexture(0);
        TextureHandle entry = new TextureHandle(nextTextureId++, new SurfaceTextureWrapper(surfaceTexture), this);
        textures.put(entry.id, entry);
        return entry;
    }

    /** Nothing is drawn to the surface. */
    public void startRenderingToSurface(Surface surface) {
    }

    /** Nothing was drawn, so there is nothing to stop. */
    public void stopRenderingToSurface() {
    }
}
