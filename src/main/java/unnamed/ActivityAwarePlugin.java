package unnamed;

/**
 * A plugin that is told when an activity is attached to its engine and detached from it
 * (Flutter's ActivityAware).
 */
public interface ActivityAwarePlugin {
    void onAttachedToActivity(ActivityPluginBinding binding);

    void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

    void onDetachedFromActivity();
}
