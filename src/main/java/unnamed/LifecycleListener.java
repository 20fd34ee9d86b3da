package unnamed;

/**
 * Told by FlutterJNI when its engine restarts Dart or is about to be destroyed (Flutter's
 * EngineLifecycleListener).
 */
public final class LifecycleListener {
    public final FlutterEngineCore engine;

    public LifecycleListener(FlutterEngineCore engine) {
        this.engine = engine;
    }
}
