package unnamed;

import android.content.Context;
import android.view.SurfaceView;

import io.flutter.embedding.engine.renderer.FlutterRenderer;

/**
 * The surface Flutter draws into (Flutter's FlutterSurfaceView). Its holder reports surface
 * events to a FlutterSurfaceCallback.
 */
public class FlutterViewHolder extends SurfaceView {
    public FlutterRenderer flutterRenderer;
    /** Set while rendering is paused. */
    public boolean detached;
    public boolean surfaceAvailable;

    public FlutterViewHolder(Context context) {
        super(context);
        getHolder().addCallback(new FlutterSurfaceCallback(this));
    }

    public void connectSurfaceToRenderer() {
        flutterRenderer.startRenderingToSurface(getHolder().getSurface());
    }
}
