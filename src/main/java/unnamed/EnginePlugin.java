/*
 * Callbacks for attaching a plugin to an engine and detaching it again, each receiving the engine
 * binding.
 */
package unnamed;

public interface EnginePlugin {
    void onAttachedToEngine(EnginePluginBinding engineBinding);

    void onDetachedFromEngine(EnginePluginBinding engineBinding);
}
