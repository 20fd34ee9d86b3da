/*
 * Holds the Android side of several app channels and a plugin registry in untyped fields whose
 * meaning depends on which constructor built the instance. One constructor wires a PDF method
 * channel with a main-thread handler and a single-thread executor. Another wires a notifications
 * channel. A third builds a plugin registry around an engine and loader, and the fourth stores an
 * executor, engine handle, asset path, cache directory and an SDK-selected key table. Each method
 * casts fields to the types stored by its matching constructor, so calling it on an instance built
 * another way can throw ClassCastException or NullPointerException.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;
import android.os.Trace;
import android.util.Log;
import android.view.Surface;

import dev.rando.prototype.rando_student_app.MainActivity;
import dev.rando.prototype.rando_student_app.PlanPdfService;

import io.flutter.embedding.engine.plugins.lifecycle.HiddenLifecycleReference;
import io.flutter.embedding.engine.renderer.FlutterRenderer;
import io.flutter.plugin.platform.PlatformViewsController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class AppChannelRegistry {

    /**
     * The activity, the plugin map keyed by class, or an Executor, depending on the constructor.
     */
    public final Object context;
    public final Object engine;

    /**
     * The activity-aware plugin map in the registry form, a main-thread Handler in the
     * notifications form and the cache directory in the asset form; finishRequest also compares it
     * with the request being finished.
     */
    public Object activityAwarePlugins;

    /**
     * A non-null value means an activity is attached (see isAttached); closeDocument treats it as
     * an open descriptor and sendDirectNotification as a pending generation.
     */
    public Object activityBinding;

    /**
     * When true, attachToActivity sends onReattachedToActivityForConfigChanges instead of
     * onAttachedToActivity, and then clears the flag.
     */
    public boolean reattaching;
    public Object pluginBinding;

    /**
     * The name of the open document; in the asset form it holds the asset bundle path.
     */
    public Object documentName;
    /**
     * A main-thread Handler, the notifications channel, the loader or the per-SDK key bytes,
     * depending on the constructor.
     */
    public final Object keyBytes;

    public AppChannelRegistry(MainActivity activity, BinaryMessenger messenger) {
        this.context = java.util.Objects.requireNonNull(activity);
        this.engine = new MethodChannel(java.util.Objects.requireNonNull(messenger), "rando/plan_pdf");
        this.keyBytes = new Handler(Looper.getMainLooper());
        // One DispatchRunnable is submitted to the new executor before calls on the channel are
        // routed to a ChannelDispatcher, and both receive this registry.
        this.pluginBinding = Executors.newSingleThreadExecutor();
        ((java.util.concurrent.ExecutorService) this.pluginBinding).execute(new DispatchRunnable(16, this));
        ((MethodChannel) this.engine).setMethodCallHandler(new ChannelDispatcher(18, this));
    }

    public AppChannelRegistry(MainActivity activity, BinaryMessenger messenger, LongSupplier enabledSupplier) {
        this.context = java.util.Objects.requireNonNull(activity);
        java.util.Objects.requireNonNull(messenger);
        // In this form engine holds the supplier instead of a channel, and activityAwarePlugins
        // holds the main-thread handler.
        this.engine = enabledSupplier;
        MethodChannel channel = new MethodChannel(messenger, "rando/domestic_notifications");
        this.keyBytes = channel;
        this.pluginBinding = java.util.concurrent.Executors.newSingleThreadExecutor();
        this.activityAwarePlugins = new android.os.Handler(android.os.Looper.getMainLooper());
        channel.setMethodCallHandler(new ChannelDispatcher(6, this));
    }

public AppChannelRegistry(Context context, FlutterEngineCore engine, FlutterLoader flutterLoader) {
    this.context = new HashMap();
    this.activityAwarePlugins = new HashMap();
    this.reattaching = false;
    // These three maps are created but stored nowhere; only the two maps above are kept.
    new HashMap();
    new HashMap();
    new HashMap();
    this.engine = engine;
    this.keyBytes = flutterLoader;
    DartExecutor dartExecutor = engine.dartExecutor;
    FlutterRenderer flutterRenderer = engine.flutterRenderer;
    ViewDelegate viewDelegate = engine.platformViewsController.registry;
    // This single binding is the one handed to every plugin in registerPlugin.
    this.pluginBinding = new EnginePluginBinding(context, engine, dartExecutor, flutterRenderer);
}

public AppChannelRegistry(AssetManager assetManager,
			  Executor executor,
			  EngineHandle engine,
			  String assetBundlePath,
			  File cacheDir) {

    this.reattaching = false;
    this.context = executor;
    this.engine = engine;
    this.documentName = assetBundlePath;
    this.activityAwarePlugins = cacheDir;
    int sdkInt = Build.VERSION.SDK_INT;
    // Stays null below N and above UPSIDE_DOWN_CAKE, since no case matches there; SDK 33, for
    // example, takes the TIRAMISU case and gets KEYS_API_31_34, while SDK 35 skips the switch.
    byte[] keyBytes = null;
    if (sdkInt <= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
    switch (sdkInt) {
        case Build.VERSION_CODES.N:
        case Build.VERSION_CODES.N_MR1:
            keyBytes = KeyTable.KEYS_API_24_25;
            break;
        case Build.VERSION_CODES.O:
            keyBytes = KeyTable.KEYS_API_26;
            break;

        case Build.VERSION_CODES.O_MR1:
            keyBytes= KeyTable.KEYS_API_27;
            break;

        case Build.VERSION_CODES.P:
        case Build.VERSION_CODES.Q:
        case Build.VERSION_CODES.R:
            keyBytes = KeyTable.KEYS_API_28_30;
        break;

        // Case order does not matter in a switch: levels 31 through 34 share one table.
        case Build.VERSION_CODES.S:
        case Build.VERSION_CODES.UPSIDE_DOWN_CAKE:
        case Build.VERSION_CODES.TIRAMISU:
        case Build.VERSION_CODES.S_V2:
            keyBytes = KeyTable.KEYS_API_31_34;
            break;
    }
}
this.keyBytes = keyBytes;

}

    /**
     * Allows at most one plugin per class: another instance of a class that is already registered
     * is logged and ignored, not swapped in.
     */
    public void registerPlugin(EnginePlugin plugin) {
    HashMap plugins = (HashMap) this.context;
    TraceUtils.beginSection("FlutterEngineConnectionRegistry#add " + plugin.getClass().getSimpleName());
    try {
        if (plugins.containsKey(plugin.getClass())) {
            Log.w("FlutterEngineCxnRegstry", "Attempted to register plugin (" + plugin + ") but it was already registered with this FlutterEngine (" + this.engine + ").");
        } else {
            plugin.toString();
            plugins.put(plugin.getClass(), plugin);
            // The plugin is put in the map before onAttachedToEngine runs, so it stays registered
            // even if that callback throws.
            plugin.onAttachedToEngine((EnginePluginBinding) this.pluginBinding);
            if (plugin instanceof ActivityAwarePlugin) {
                ActivityAwarePlugin activityAwarePlugin = (ActivityAwarePlugin) plugin;
                ((HashMap) this.activityAwarePlugins).put(plugin.getClass(), activityAwarePlugin);
                // A plugin added while an activity is attached is told at once; otherwise
                // attachToActivity tells it later.
                if (isAttached()) {
                    activityAwarePlugin.onAttachedToActivity((ActivityPluginBinding) this.activityBinding);
                }
            }
        }
    } finally {
        // Closes the section opened above on every path, including the duplicate case and
        // exceptions.
        Trace.endSection();
    }
}

    public void attachToActivity(AppContext appContext, Lifecycle lifecycle) {
    // Each attach builds a fresh binding with empty listener sets, so listeners from an earlier
    // activity are not carried over.
    ActivityPluginBinding activityPluginBinding = new ActivityPluginBinding();
    activityPluginBinding.permissionListeners = new HashSet<>();
    activityPluginBinding.activityResultListeners = new HashSet<>();
    activityPluginBinding.newIntentListeners = new HashSet<>();
    activityPluginBinding.userLeaveHintListeners = new HashSet<>();
    new HashSet<>();
    activityPluginBinding.saveInstanceStateListeners = new HashSet<>();
    activityPluginBinding.appContext = appContext;
    activityPluginBinding.lifecycle = new HiddenLifecycleReference(lifecycle);
    // Stored before the platform-view checks, so isAttached is true from here on even if a later
    // check throws.
    this.activityBinding = activityPluginBinding;

    Intent intent = appContext.getIntent();
    // The intent extra wins. The loader's flag is used only when the extra is absent or
    // false.
    boolean softwareRendering = intent != null && intent.getBooleanExtra("enable-software-rendering", false);
    if (softwareRendering) {
        String argument = ShellFlag.SOFTWARE_RENDERING.argument;
    } else {
        softwareRendering = ((FlutterLoader) this.keyBytes).softwareRenderingEnabled;
    }
    FlutterEngineCore flutterEngineCore = (FlutterEngineCore) this.engine;
    PlatformViewsController platformViewsController = flutterEngineCore.platformViewsController;
    platformViewsController.usesSoftwareRendering = softwareRendering;
    Dispatcher platformViewsHandler = flutterEngineCore.platformViewsHandler;
    FlutterRenderer flutterRenderer = flutterEngineCore.flutterRenderer;
    DartExecutor dartExecutor = flutterEngineCore.dartExecutor;
    PlatformViewsController viewsController = (PlatformViewsController) platformViewsHandler.controller;
    // Attaching again while context or appContext is still set throws.
    if (viewsController.context != null) {
        throw new AssertionError("A PlatformViewsController can only be attached to a single output target.\nattach was called while the PlatformViewsController was already attached.");
    }
    // The controller and the bridge both take this appContext; cleanUp clears both, which is what
    // lets a later attach pass these checks.
    viewsController.context = appContext;
    viewsController.textureRegistry = flutterRenderer;
    viewsController.platformViewsChannel = new Dispatcher(dartExecutor, 24);
    PlatformViewsBridge platformViewsBridge = (PlatformViewsBridge) platformViewsHandler.target;
    if (platformViewsBridge.appContext != null) {
        throw new AssertionError("A PlatformViewsController can only be attached to a single output target.\nattach was called while the PlatformViewsController was already attached.");
    }
    platformViewsBridge.appContext = appContext;
    platformViewsBridge.dispatcher = new Dispatcher(dartExecutor, 23);
    // The bridge dispatcher forwards to the bridge's existing target, and the controller's channel
    // forwards to the handler object.
    platformViewsBridge.dispatcher.target = platformViewsBridge.target;
    viewsController.platformViewsChannel.target = platformViewsHandler;
    for (ActivityAwarePlugin activityAwarePlugin : (Collection<ActivityAwarePlugin>) ((HashMap) this.activityAwarePlugins).values()) {
        // The flag is read for each plugin but reset only after the loop, so every plugin gets the
        // same kind of callback.
        if (this.reattaching) {
            activityAwarePlugin.onReattachedToActivityForConfigChanges((ActivityPluginBinding) this.activityBinding);
        } else {
            activityAwarePlugin.onAttachedToActivity((ActivityPluginBinding) this.activityBinding);
        }
    }
    this.reattaching = false;
}

    public void bindPdfService(RenderRequest request, int pageIndex) {
    Context context = (Context) this.context;
    Looper looper = Looper.getMainLooper();
    // Replies from the service reach a handler on the main looper through this Messenger.
    RenderResponseHandler handler = new RenderResponseHandler(this, request, pageIndex, looper);
    Messenger replyTo = new Messenger(handler);
    PageServiceConnection conn = new PageServiceConnection(this, request, replyTo, pageIndex);
    // Kept on the request so finishRequest can unbind this exact connection.
    request.connection = conn;

    try {
        Intent intent = new Intent(context, PlanPdfService.class);
        boolean ok = context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
        // finishRequest unbinds only when this is true.
        request.bound = ok;
        if (!ok) {
            // A refused bind, or an exception in the try, completes the request at once with a
            // null result, which finishRequest reports as pdf_unavailable.
            finishRequest(request, null);
        }
    } catch (Exception ignored) {
        finishRequest(request, null);
    }
}

    public void closeDocument(String docId) {
    // A null docId, or one that differs from documentName, leaves the descriptor open and the
    // fields unchanged.
    if (docId == null) return;
    if (docId.equals(this.documentName)) {
        try {
            ParcelFileDescriptor pfd = (ParcelFileDescriptor) this.activityBinding;
            // Close failures are swallowed so that both fields below are always cleared.
            if (pfd != null) pfd.close();
        } catch (Exception ignored) {
        }
        this.activityBinding = null;
        this.documentName = null;
    }
}
    public void detachFromActivity() {
        // Each activity-aware plugin gets onDetachedFromActivity, then cleanUp clears the binding;
        // with nothing attached, only an error is logged.
        if (isAttached()) {
    TraceUtils.beginSection("FlutterEngineConnectionRegistry#detachFromActivity");
    try {
        Iterator it = ((HashMap) this.activityAwarePlugins).values().iterator();
        while (it.hasNext()) {
            ((ActivityAwarePlugin) it.next()).onDetachedFromActivity();
        }
        cleanUp();
    } finally {
        Trace.endSection();
    }
} else {
    Log.e("FlutterEngineCxnRegstry", "Attempted to detach plugins from an Activity when no Activity was attached.");
}
    }

    /**
     * Undoes attachToActivity: unhooks dispatcher targets, destroys overlay surfaces, releases any
     * bridge surface and nulls both contexts, and it clears activityBinding, so isAttached turns
     * false.
     */
    public void cleanUp() {
    FlutterEngineCore flutterEngineCore = (FlutterEngineCore) this.engine;
    PlatformViewsController platformViewsController = flutterEngineCore.platformViewsController;
    Dispatcher dispatcher = platformViewsController.platformViewsChannel;
    if (dispatcher != null) {
        dispatcher.target = null;
    }
    platformViewsController.destroyOverlaySurfaces();
    platformViewsController.platformViewsChannel = null;
    platformViewsController.context = null;
    platformViewsController.textureRegistry = null;
    PlatformViewsBridge platformViewsBridge = flutterEngineCore.platformViewsBridge;
    Dispatcher bridgeDispatcher = platformViewsBridge.dispatcher;
    if (bridgeDispatcher != null) {
        bridgeDispatcher.target = null;
    }
    Surface surface = platformViewsBridge.surface;
    if (surface != null) {
        surface.release();
        platformViewsBridge.surface = null;
        platformViewsBridge.surfaceSource = null;
    }
    platformViewsBridge.dispatcher = null;
    platformViewsBridge.appContext = null;
    this.documentName = null;
    this.activityBinding = null;
}
    /**
     * Same as detachFromActivity, but with no error log when nothing is attached.
     */
    public void detachIfAttached() {
        if (isAttached()) {
            detachFromActivity();
        }
    }

    public void sendDirectNotification(long generation, final ResultCallback result, final String senderName) {
    try {
        final DomesticNotifications notifications = DomesticNotifications.INSTANCE;
        // The reset runs only for the current generation; exceptions from the check or the reset
        // are ignored.
        if (notifications.isGeneration(generation)) {
            notifications.reset((MainActivity) this.context, senderName);
        }
    } catch (Exception ignored) {
    } finally {
        // clears the pending generation when it is the one just handled
        Long pendingGeneration = (Long) this.activityBinding;
        if (pendingGeneration != null && pendingGeneration.longValue() == generation) {
            this.activityBinding = null;
        }

    // Because this is in finally, the error is sent whenever reattaching is false, whether or not
    // the reset ran.
    if (!this.reattaching) result.error("DIRECT_UNAVAILABLE", "Direct notification connection unavailable", null);
    }
}
    public void finishRequest(RenderRequest pending, Object result) {
    // The finished flag makes the request complete once; later calls return at once.
    if (pending.finished) return;
    pending.finished = true;
    ((Handler) this.keyBytes).removeCallbacks(pending.timeout);
    if (pending.bound) {
        try { ((Context) this.context).unbindService(pending.connection); }
        catch (Exception ignored) { }
        }
    // Each close has its own try, so one failure stops neither the other close nor the callback.
    try { ParcelFileDescriptor parcelFileDescriptor = pending.readDescriptor; if (parcelFileDescriptor != null) parcelFileDescriptor.close(); }
    catch (Exception ignored) { }
    try { ParcelFileDescriptor parcelFileDescriptor = pending.writeDescriptor; if (parcelFileDescriptor != null) parcelFileDescriptor.close(); }
    catch (Exception ignored) { }
    // The current-request slot is cleared only while it still refers to this request, so a newer
    // request stays in place.
    if (this.activityAwarePlugins == pending) {
        this.activityAwarePlugins = null;
    }
    ResultCallback callback = pending.callback;
    // A null result is reported as an error, never as success(null).
    if (result != null) { callback.success(result); }
else { callback.error("pdf_unavailable", "Document could not be rendered", null); }
}
    public boolean isAttached() {
        return this.activityBinding != null;
    }

    public FileInputStream openAssetStream(AssetManager assets, String assetPath) throws IOException {
    try {
        // A missing asset gives null instead of an exception; other IOExceptions propagate.
        return assets.openFd(assetPath).createInputStream();
    } catch (FileNotFoundException error) {
        String message = error.getMessage();
        if (message == null || !message.contains("compressed")) {
            return null;
        }
        ((EngineHandle) this.engine).reloadUncompressed();
        return null;
    }
}
    public void dispatchEvent(int type, Serializable payload) {
        ((Executor) this.context).execute(new DeferredRunnable(this, type, payload));
    }
}
