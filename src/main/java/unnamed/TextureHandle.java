package unnamed;

import io.flutter.embedding.engine.renderer.FlutterRenderer;
import io.flutter.embedding.engine.renderer.SurfaceTextureWrapper;

/**
 * One texture the renderer registered (Flutter's SurfaceTextureRegistryEntry): its id and the
 * SurfaceTexture that Dart's Texture widget shows.
 */
public final class TextureHandle {
    public final long id;
    public final SurfaceTextureWrapper texture;
    public final FlutterRenderer renderer;

    public TextureHandle(long id, SurfaceTextureWrapper texture, FlutterRenderer renderer) {
        this.id = id;
        this.texture = texture;
        this.renderer = renderer;
    }

    /** Unregisters the texture and releases its SurfaceTexture. */
    public void release() {
        renderer.textures.remove(id);
        texture.release();
    }
}
