/*
 * Creates engines that all share the one FlutterLoader from Dispatcher.getInstance(). The
 * constructor initializes and starts that loader if needed. createEngine runs the first engine
 * from scratch and spawns each later one from the first engine's FlutterJNI. Every engine it
 * returns is added to engines and gets an EngineListener that ties it to this group.
 */
package unnamed;

import android.content.Context;

import io.flutter.embedding.engine.FlutterJNI;

import java.util.ArrayList;
import java.util.List;

public final class FlutterEngineGroup {
    /**
     * Engines in creation order; the one at index 0 is the source that later engines are spawned
     * from.
     */
    public final ArrayList engines = new ArrayList();

    public FlutterEngineGroup(AppContext appContext, String[] dartVmArgs) {
        FlutterLoader flutterLoader = (FlutterLoader)Dispatcher.getInstance().flutterLoader;
        // The shared loader is initialized and started only once, with the application
        // context and the given VM arguments.
        if (!flutterLoader.initialized) {
            flutterLoader.init(appContext.getApplicationContext());
            flutterLoader.start(appContext.getApplicationContext(), dartVmArgs);
        }
    }

    public final FlutterEngineCore createEngine(SessionHolder options) {
        Context context = options.context;
        DartEntrypoint dartEntrypoint = options.dartEntrypoint;
        String initialRoute = options.initialRoute;
        List dartEntrypointArgs = options.dartEntrypointArgs;
        io.flutter.plugin.platform.PlatformViewsController platformViewsController = new io.flutter.plugin.platform.PlatformViewsController();
        boolean automaticallyRegisterPlugins = options.automaticallyRegisterPlugins;
        boolean waitForRestorationData = options.waitForRestorationData;
        // Without an entry point, the default is the main function at the loader's app bundle
        // path, which needs an initialized loader.
        if (dartEntrypoint == null) {
            FlutterLoader flutterLoader = (FlutterLoader)Dispatcher.getInstance().flutterLoader;
            if (!flutterLoader.initialized) {
                throw new AssertionError("DartEntrypoints can only be created once a FlutterEngine is created.");
            }
            dartEntrypoint = new DartEntrypoint(flutterLoader.appInfo.appBundlePath, "main");
        }
        FlutterEngineCore engine;
        // Spawning needs the first engine to still be attached; otherwise an error is logged and
        // null is returned, with nothing added.
        if (engines.size() != 0) {
            FlutterEngineCore flutterEngine = (FlutterEngineCore)engines.get(0);
            if (!flutterEngine.flutterJNI.isAttached()) {
                Assertions.logError("Spawn can only be called on a fully constructed FlutterEngine");
                return null;
            }
            // On this path the initial route and arguments go straight to spawn, and
            // FlutterEngineCore.nextEngineId is passed as the new engine's id.
            FlutterJNI spawnedJni = flutterEngine.flutterJNI.spawn(dartEntrypoint.functionName,
                    dartEntrypoint.libraryPath, initialRoute, dartEntrypointArgs, FlutterEngineCore.nextEngineId);
            engine = new FlutterEngineCore(context, spawnedJni, platformViewsController,
                    automaticallyRegisterPlugins, waitForRestorationData);
        } else {
            // The first engine is built with no FlutterJNI passed in. Its initial route is sent
            // over the navigation channel before dartExecutor.run starts the entry point.
            engine = new FlutterEngineCore(context, null, platformViewsController,
                    automaticallyRegisterPlugins, waitForRestorationData);
            if (initialRoute != null) {
                engine.navigationChannel.channel.invokeMethod(
                        "setInitialRoute", initialRoute, null);
            }
            engine.dartExecutor.run(dartEntrypoint, dartEntrypointArgs);
        }
        // Both paths reach this step, so every returned engine is tracked and carries a listener
        // tied to this group.
        engines.add(engine);
        EngineListener listener = new EngineListener(this, engine);
        engine.listeners.add(listener);
        return engine;
    }
}
