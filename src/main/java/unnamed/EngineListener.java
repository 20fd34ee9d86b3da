package unnamed;

/**
 * Ties an engine to its group, so the group can drop it once it is destroyed.
 */
public final class EngineListener {
    public final FlutterEngineGroup group;
    public final FlutterEngineCore engine;

    public EngineListener(FlutterEngineGroup group, FlutterEngineCore engine) {
        this.group = group;
        this.engine = engine;
    }
}
