package unnamed;

import java.util.HashMap;

/**
 * The registry of platform-view factories by view type (Flutter's PlatformViewRegistry).
 */
public final class ViewDelegate {
    public final HashMap<String, ActionFactory> factories = new HashMap<>();

    /** Returns false, and keeps the first, when the type already has a factory. */
    public boolean registerViewFactory(String viewType, ActionFactory factory) {
        if (factories.containsKey(viewType)) {
            return false;
        }
        factories.put(viewType, factory);
        return true;
    }

    public ActionFactory getFactory(String viewType) {
        return factories.get(viewType);
    }
}
