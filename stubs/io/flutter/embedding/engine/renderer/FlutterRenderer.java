package io.flutter.embedding.engine.renderer;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import io.flutter.embedding.engine.FlutterJNI;

import java.util.HashMap;

import unnamed.TextureHandle;

/**
 * Stand-in for Flutter's FlutterRenderer: it draws nothing, but hands out SurfaceTexture-backed
 * textures (for the video preview) and keeps the surface it was given. Member names are the
 * minified ones its callers use.
 */
public class FlutterRenderer {
    /** The engine bridge (flutterJNI). */
    public final FlutterJNI a;
    /** Registered textures by id. */
    public final HashMap<Long, TextureHandle> textures = new HashMap<>();
    public long nextTextureId = 0L;
    public Surface surface;

    public FlutterRenderer(FlutterJNI flutterJNI) {
        this.a = flutterJNI;
    }

    /** createSurfaceTexture: registers a new SurfaceTexture under the next texture id. */
    public TextureHandle e() {
        SurfaceTexture surfaceTexture = new SurfaceTexture(0);
        TextureHandle entry = new TextureHandle(nextTextureId++, new SurfaceTextureWrapper(surfaceTexture), this);
        textures.put(entry.id, entry);
        return entry;
    }

    public void startRenderingToSurface(Surface surface) {
        if (this.surface != null) {
            j();
        }
        this.surface = surface;
    }

    /** stopRenderingToSurface: forgets the surface. */
    public void j() {
        this.surface = null;
    }
}
