/*
 * A thread-safe registry that maps each MultiService listener to the main-thread executor. All
 * listeners share a single AppUtils.class bucket, which is created on the first registration and
 * removed when it empties. Both register and unregister lock the instance while they touch the
 * outer map.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class HandlerRegistry implements ListenerRegistry, EventSink {
    public final MainThreadExecutor dispatcher;
    public final HashMap listeners;
    public ArrayDeque pending;

    public HandlerRegistry() {
        MainThreadExecutor executor = MainThreadExecutor.INSTANCE;
        this.listeners = new HashMap();
        this.pending = new ArrayDeque();
        this.dispatcher = executor;
    }

    public final void register( MultiService listener) {
        MainThreadExecutor executor = this.dispatcher;
        synchronized (this) {
            // Calling getClass on the dispatcher throws NullPointerException if it is null, before
            // any map change.
            executor.getClass();
            if (!this.listeners.containsKey(AppUtils.class)) {
                this.listeners.put(AppUtils.class, new ConcurrentHashMap());
            }
            ((ConcurrentHashMap) this.listeners.get(AppUtils.class)).put(listener, executor);
        }
    }

    public final void unregister( MultiService listener) {
        synchronized (this) {
            // A null listener fails here, and unregistering a listener that was never registered
            // leaves the map as it was.
            listener.getClass();
            if (this.listeners.containsKey(AppUtils.class)) {
                ConcurrentHashMap map = (ConcurrentHashMap) this.listeners.get(AppUtils.class);
                map.remove(listener);
                // Drop the bucket once its last listener is gone.
                if (map.isEmpty()) {
                    this.listeners.remove(AppUtils.class);
                }
                return;
            }
        }
    }
}
