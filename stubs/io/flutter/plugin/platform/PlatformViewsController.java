package io.flutter.plugin.platform;

import android.content.Context;

import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.embedding.engine.renderer.FlutterRenderer;

import java.util.HashMap;

import unnamed.ActionFactory;
import unnamed.Dispatcher;
import unnamed.PlatformViewsHost;
import unnamed.QuestionHost;
import unnamed.ViewDelegate;

/**
 * Stand-in for Flutter's PlatformViewsController: makes native views with the factories
 * registered in its registry when Dart asks on the platform-views channel, and disposes them. It
 * composes nothing into Flutter's picture. Field names are the minified ones its callers use.
 */
public class PlatformViewsController implements PlatformViewsHost {
    /** The registry of view factories. */
    public final ViewDelegate d_2 = new ViewDelegate();
    /** The engine bridge. */
    public FlutterJNI h;
    /** The attached activity, which views are made in. */
    public Context f;
    /** The texture registry. */
    public FlutterRenderer i;
    /** The platform-views channel while an activity is attached. */
    public Dispatcher k;
    /** The text input plugin. */
    public io.flutter.plugin.editing.b j;
    /** Whether the engine renders in software. */
    public boolean y;
    /** The views made, by id. */
    public final HashMap<Integer, QuestionHost> views = new HashMap<>();

    public QuestionHost createView(int viewId, String viewType, Object args) throws Exception {
        if (views.containsKey(viewId)) {
            throw new IllegalStateException("Trying to create an already created platform view, view id: " + viewId);
        }
        ActionFactory factory = d_2.getFactory(viewType);
        if (factory == null) {
            throw new IllegalStateException("Trying to create a platform view of unregistered type: " + viewType);
        }
        QuestionHost view = factory.create(f, viewId, args);
        views.put(viewId, view);
        // Shown in the activity's window, as Flutter shows a platform view inside its FlutterView.
        if (f instanceof android.app.Activity) {
            ((android.app.Activity) f).addContentView(view.getWebView(), new android.view.ViewGroup.LayoutParams(-1, -1));
        }
        return view;
    }

    public void disposeView(int viewId) {
        QuestionHost view = views.remove(viewId);
        if (view == null) {
            throw new IllegalStateException("Trying to dispose a platform view with unknown id: " + viewId);
        }
        if (view.getWebView().getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) view.getWebView().getParent()).removeView(view.getWebView());
        }
        view.dispose();
    }

    /** destroyOverlaySurfaces: this stand-in has no overlay surfaces. */
    public void c() {
    }

    /** finishFrame: this stand-in composes no overlay layers to show or hide. */
    public void e(boolean isFrameRenderedUsingImageReaders) {
    }
}
