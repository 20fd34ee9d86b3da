package unnamed;

/**
 * Ties an engine to its group, so the group can drop it once it is destroyed.
 */
public final class EngineListener {
    public final EngineGroup2 group;
    public final FlutterEngineCore engine;

    public EngineListener(EngineGroup2 group, FlutterEngineCore engine) {
        this.group = group;
        this.engine = engine;
    }
}
