package unnamed;

import java.util.List;

/**
 * The dropped-event counts of one log source.
 */
public final class SourceMetrics {
    public final String logSource;
    public final List droppedEvents;

    public SourceMetrics(String logSource, List droppedEvents) {
        this.logSource = logSource;
        this.droppedEvents = droppedEvents;
    }
}
