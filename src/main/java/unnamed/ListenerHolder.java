package unnamed;

import java.util.concurrent.Future;

/** Holds the scheduled timeout of a pending request, cancelled once its task completes. */
public final class ListenerHolder {
    public Future<?> registration;
}
