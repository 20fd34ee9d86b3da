package unnamed;

import android.view.Surface;
import android.view.SurfaceControl;

import io.flutter.embedding.engine.FlutterJNI;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The second platform-views controller (Flutter's PlatformViewsController2), which shows views in
 * surfaces of their own. It shares the first controller's registry of factories.
 */
public final class PlatformViewsBridge implements PlatformViewsHost {
    /** The registry of view factories. */
    public ViewDelegate controller;
    public FlutterJNI flutterJNI;
    public AppContext appContext;
    /** Its channel ("flutter/platform_views_2") while an activity is attached. */
    public Dispatcher dispatcher;
    /** The handler of its channel's calls. */
    public Object target;
    public io.flutter.plugin.editing.TextInputPlugin inputTarget;
    public Surface surface;
    public SurfaceControl surfaceSource;
    /** Transactions waiting for the next frame. */
    public final ArrayList<SurfaceControl.Transaction> pendingTransactions = new ArrayList<>();
    /** Keys of the frames whose surfaces are still being set up. */
    public final HashSet<Integer> surfaceKeys = new HashSet<>();
}
