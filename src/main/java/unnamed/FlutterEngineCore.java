/*
 * Sets up one Flutter engine instance. It assigns a process-wide id and records the engine in a
 * static map, picks an asset manager, and creates the Dart executor and all the platform channels
 * on it. It then wires FlutterJNI with the lifecycle listener, both platform-views controllers,
 * localization and settings before attaching it to native code. The FlutterLoader is initialized
 * and started only when the JNI is not attached yet. After attachment it builds the renderer, the
 * platform-views handler and the plugin registry. It then applies the current configuration and
 * screen metrics, optionally registers generated plugins, and finally registers the
 * text-processing plugin.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.embedding.engine.renderer.FlutterRenderer;
import io.flutter.plugin.platform.PlatformViewsController;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;

public final class FlutterEngineCore {
    public final HashSet listeners = new HashSet<>();
    public final PlatformViewsBridge platformViewsBridge;
    public final BundleFileStore accessibilityChannel;
    public final LifecycleListener lifecycleListener;
    public final LocaleSupport localizationPlugin;
    public final FlutterJNI flutterJNI;
    public final long engineId;
    /**
     * Ids start at 1 and grow by one with each construction.
     */
    public static long nextEngineId = 1L;
    public final BinaryChannel textInputChannel;
    public final Broadcaster sensitiveContentChannel;
    public final BinaryChannel keyboardChannel;
    public final Broadcaster mouseCursorChannel;
    public final SystemMessenger spellCheckChannel;

    /**
     * Maps each engine id to its engine; the constructor adds each entry.
     */
    public static final HashMap engines = new HashMap<>();
    public final DartExecutor dartExecutor;
    public final Broadcaster backGestureChannel;
    public final Dispatcher platformViewsHandler;
    public final AccessibilityMessenger systemChannel;
    public final RestorationMessenger restorationChannel;
    public final FlutterRenderer flutterRenderer;
    public final Broadcaster navigationChannel;
    public final PlatformViewsController platformViewsController;
    public final SettingsChannels settingsChannel;
    public final AppChannelRegistry pluginRegistry;
    public final KeyEventMessenger keyEventChannel;
    public final Dispatcher platformChannel;

    public FlutterEngineCore(Context context, FlutterJNI flutterJNI, PlatformViewsController platformViewsController, boolean automaticallyRegisterPlugins, boolean waitForRestorationData) {
        this.lifecycleListener = new LifecycleListener(this);
        // For example, the first engine gets id 1 and leaves nextEngineId at 2; the engine is put
        // into the map before the rest of construction runs.
        this.engineId = nextEngineId++;
        engines.put(this.engineId, this);
        AssetManager assetManager;
        try {
            // Assets come from a context created for this app's own package; if that package name
            // cannot be found, the given context's assets are used instead.
            Context packageContext = context.createPackageContext(context.getPackageName(), 0);
            assetManager = packageContext.getAssets();
        } catch (PackageManager.NameNotFoundException e) {
            assetManager = context.getAssets();
        }
        Dispatcher sharedDispatcher = Dispatcher.getInstance();
        // A null flutterJNI is replaced with a new instance, so callers may pass null.
        if (flutterJNI == null) {
            flutterJNI = new FlutterJNI();
        }
        this.flutterJNI = flutterJNI;
        this.dartExecutor = new DartExecutor(flutterJNI, assetManager, this.engineId);
        // Platform messages coming from native code are routed to the Dart executor's message
        // handler.
        flutterJNI.setPlatformMessageHandler(this.dartExecutor.messageHandler);
        Dispatcher.getInstance().getClass();
        accessibilityChannel = new BundleFileStore(this.dartExecutor, flutterJNI);
        new ChannelRegistrar(this.dartExecutor, 17);
        keyEventChannel = new KeyEventMessenger(this.dartExecutor);
        Dispatcher localizationDispatcher = new Dispatcher(this.dartExecutor, 13);
        textInputChannel = new BinaryChannel(this.dartExecutor, 11);
        navigationChannel = new Broadcaster(this.dartExecutor, 11);
        systemChannel = new AccessibilityMessenger(this.dartExecutor);
        platformChannel = new Dispatcher(this.dartExecutor, 22);
        // This dispatcher is built from the package manager rather than a number, and it is kept
        // for the ProcessTextPlugin registered at the end.
        Dispatcher processTextChannel = new Dispatcher(this.dartExecutor, context.getPackageManager());
        restorationChannel = new RestorationMessenger(this.dartExecutor, waitForRestorationData);
        keyboardChannel = new BinaryChannel(this.dartExecutor, 18);
        backGestureChannel = new Broadcaster(this.dartExecutor, 18);
        this.settingsChannel = new SettingsChannels(this.dartExecutor);
        mouseCursorChannel = new Broadcaster(this.dartExecutor, 19);
        sensitiveContentChannel = new Broadcaster(this.dartExecutor, 21);
        spellCheckChannel = new SystemMessenger(this.dartExecutor);
        this.localizationPlugin = new LocaleSupport(context, localizationDispatcher);
        // The shared dispatcher's loader is cast to FlutterLoader; it is needed both for
        // initialization here and later for the plugin registry.
        FlutterLoader flutterLoader = (FlutterLoader) sharedDispatcher.flutterLoader;
        // An already attached JNI skips loader init and start.
        if (!flutterJNI.isAttached()) {
            flutterLoader.init(context.getApplicationContext());
            flutterLoader.start(context, null);
        }
        // The bridge shares the controller's registry and the same JNI; it is handed to the JNI as
        // the second platform-views controller and later becomes the handler's target.
        PlatformViewsBridge bridge = new PlatformViewsBridge();
        bridge.controller = platformViewsController.registry;
        bridge.flutterJNI = flutterJNI;
        platformViewsController.flutterJNI = flutterJNI;
        flutterJNI.addEngineLifecycleListener(this.lifecycleListener);
        flutterJNI.setPlatformViewsController(platformViewsController);
        flutterJNI.setPlatformViewsController2(bridge);
        flutterJNI.setLocalizationPlugin(this.localizationPlugin);
        sharedDispatcher.getClass();
        flutterJNI.setDeferredComponentManager(null);
        flutterJNI.setSettingsChannel(this.settingsChannel);
        // Attachment is tried only after the listener, controllers, localization plugin, deferred
        // component manager and settings channel are set on the JNI.
        if (!flutterJNI.isAttached()) {
            flutterJNI.attachToNative();
            // If attaching still fails, construction stops with a RuntimeException.
            if (!flutterJNI.isAttached()) {
                MultiService.throwRuntimeException("FlutterEngine failed to attach to its native Object reference.");
                throw null;
            }
        }
        flutterRenderer = new FlutterRenderer(flutterJNI);
        this.platformViewsController = platformViewsController;
        this.platformViewsBridge = bridge;
        // The handler holds both the original controller and the bridge.
        Dispatcher platformViewsHandler = new Dispatcher(25, false);
        platformViewsHandler.controller = platformViewsController;
        platformViewsHandler.target = this.platformViewsBridge;
        this.platformViewsHandler = platformViewsHandler;
        this.pluginRegistry = new AppChannelRegistry(context.getApplicationContext(), this, flutterLoader);
        // The localization plugin is updated from the context's current resource configuration
        // once the registry exists.
        this.localizationPlugin.updateConfiguration(context.getResources().getConfiguration());
        // Automatic plugin registration requires flutterLoader.appInfo to be non-null and throws
        // NullPointerException otherwise.
        if (automaticallyRegisterPlugins) {
            Objects.requireNonNull(flutterLoader.appInfo);
            Checks.registerPlugins(this);
        }
        // Screen metrics from the context are applied to the engine before the last plugin is
        // added.
        AppUtils.applyScreenMetrics(context, this);
        // ProcessTextPlugin gets the dispatcher built from the package manager earlier.
        this.pluginRegistry.registerPlugin(new ProcessTextPlugin(processTextChannel));
    }
}
