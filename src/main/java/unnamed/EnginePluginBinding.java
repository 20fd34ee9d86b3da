package unnamed;

import android.content.Context;

import io.flutter.embedding.engine.renderer.FlutterRenderer;

/**
 * What a plugin gets when it is attached to an engine (Flutter's FlutterPluginBinding): the
 * application context, the engine, its messenger and its texture registry.
 */
public final class EnginePluginBinding {
    public final Context applicationContext;
    public final FlutterEngineCore engine;
    public final DartExecutor binaryMessenger;
    public final FlutterRenderer textureRegistry;

    public EnginePluginBinding(Context applicationContext, FlutterEngineCore engine, DartExecutor binaryMessenger,
            FlutterRenderer textureRegistry) {
        this.applicationContext = applicationContext;
        this.engine = engine;
        this.binaryMessenger = binaryMessenger;
        this.textureRegistry = textureRegistry;
    }
}
