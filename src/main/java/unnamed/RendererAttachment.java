/*
 * Something attached to a FlutterRenderer, with hooks for attach, detach and pause.
 */
package unnamed;

import io.flutter.embedding.engine.renderer.FlutterRenderer;

public interface RendererAttachment {
    FlutterRenderer getAttachedRenderer();

    void onAttach();

    void onDetach();

    void onPause();

    void setAttachedRenderer(FlutterRenderer renderer);
}
