package unnamed;

/**
 * The plugin behind the process-text channel (Flutter's ProcessTextPlugin), registered with every
 * engine.
 */
public final class ProcessTextPlugin implements EnginePlugin {
    public final Dispatcher processTextChannel;

    public ProcessTextPlugin(Dispatcher processTextChannel) {
        this.processTextChannel = processTextChannel;
    }

    @Override
    public void onAttachedToEngine(EnginePluginBinding binding) {
    }

    @Override
    public void onDetachedFromEngine(EnginePluginBinding binding) {
    }
}
