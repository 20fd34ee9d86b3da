package unnamed;

import android.os.SystemClock;

/** The chat player cache's clock (kind 2): milliseconds since boot, unaffected by wall-clock changes. */
public final class CacheKeyCallback {
    public final int kind;

    public CacheKeyCallback(int kind) {
        this.kind = kind;
    }

    public final Object get() {
        return SystemClock.elapsedRealtime();
    }
}
