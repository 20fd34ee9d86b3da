package unnamed;

import io.flutter.embedding.engine.plugins.lifecycle.HiddenLifecycleReference;

import java.util.HashSet;

/**
 * What an activity-aware plugin gets: the activity, its lifecycle and the listener sets for its
 * results and events.
 */
public final class ActivityPluginBinding {
    public AppContext appContext;
    public HiddenLifecycleReference lifecycle;
    public HashSet permissionListeners;
    public HashSet activityResultListeners;
    public HashSet newIntentListeners;
    public HashSet userLeaveHintListeners;
    public HashSet saveInstanceStateListeners;
}
