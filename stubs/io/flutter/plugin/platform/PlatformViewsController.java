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
 * composes nothing into Flutter's picture.
 */
public class PlatformViewsController implements PlatformViewsHost {
    /** The registry of view factories. */
    public final ViewDelegate registry = new ViewDelegate();
    /** The engine bridge. */
    public FlutterJNI flutterJNI;
    /** The attached activity, which views are made in. */
    public Context context;
    /** The texture registry. */
    public FlutterRenderer textureRegistry;
    /** The platform-views channel while an activity is attached. */
    public Dispatcher platformViewsChannel;
    /** The text input plugin. */
    public io.flutter.plugin.editing.TextInputPlugin textInputPlugin;
    /** Whether the engine renders in software. */
    public boolean usesSoftwareRendering;
    /** The views made, by id. */
    public final HashMap<Integer, QuestionHost> views = new HashMap<>();

    public QuestionHost createView(int viewId, String viewType, Object args) throws Exception {
        if (views.containsKey(viewId)) {
            throw new IllegalStateException("Trying to create an already created platform view, view id: " + viewId);
        }
        ActionFactory factory = registry.getFactory(viewType);
        if (factory == null) {
            throw new IllegalStateException("Trying to create a platform view of unregistered type: " + viewType);
        }
        QuestionHost view = factory.create(context, viewId, args);
        views.put(viewId, view);
        // Shown in the activity's window, as Flutter shows a platform view inside its FlutterView.
        if (context instanceof android.app.Activity) {
            ((android.app.Activity) context).addContentView(view.getWebView(), new android.view.ViewGroup.LayoutParams(-1, -1));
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

    /** This stand-in has no overlay surfaces. */
    public void destroyOverlaySurfaces() {
    }

    /** This stand-in composes no overlay layers to show or hide. */
    public void finishFrame(boolean isFrameRenderedUsingImageReaders) {
    }
}
