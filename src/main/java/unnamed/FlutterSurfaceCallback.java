/*
 * Forwards Android surface lifecycle events to the view's Flutter renderer. Creation records that
 * a surface exists and connects it, size changes go to native code, and destruction clears that
 * flag and stops rendering. Each forward happens only when a renderer is set and the view is not
 * detached.
 */
package unnamed;

import android.view.SurfaceHolder;

import io.flutter.embedding.engine.renderer.FlutterRenderer;

public final class FlutterSurfaceCallback implements SurfaceHolder.Callback {
    public final FlutterViewHolder flutterView;

    public FlutterSurfaceCallback(FlutterViewHolder flutterViewHolder) {
        this.flutterView = flutterViewHolder;
    }

    @Override
    public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        FlutterViewHolder view = flutterView;
        FlutterRenderer renderer = view.flutterRenderer;
        // Without a renderer, or after detach, size changes are ignored.
        if (renderer != null && !view.detached) {
            if (renderer != null) {
                renderer.flutterJNI.onSurfaceChanged(width, height);
                return;
            }
            Assertions.fail("changeSurfaceSize() should only be called when flutterRenderer is non-null.");
        }
    }

    @Override
    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
        FlutterViewHolder view = flutterView;
        // The flag is set even when no renderer is connected yet, so the view keeps track of the
        // surface.
        view.surfaceAvailable = true;
        if (view.flutterRenderer == null || view.detached) {
            return;
        }
        view.connectSurfaceToRenderer();
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        FlutterViewHolder view = flutterView;
        // The flag is cleared before the renderer checks, whatever the renderer state.
        view.surfaceAvailable = false;
        FlutterRenderer renderer = view.flutterRenderer;
        if (renderer != null && !view.detached) {
            if (renderer != null) {
                renderer.stopRenderingToSurface();
                return;
            }
            Assertions.fail("disconnectSurfaceFromRenderer() should only be called when flutterRenderer is non-null.");
        }
    }
}
