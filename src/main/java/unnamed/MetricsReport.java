package unnamed;

import java.util.List;

/**
 * The client metrics uploaded for a time window: per-source dropped events and the store's size.
 */
public final class MetricsReport {
    public final TimeRange window;
    public final List sourceMetrics;
    public final ValueHolder globalMetrics;
    public final String appNamespace;

    public MetricsReport(TimeRange window, List sourceMetrics, ValueHolder globalMetrics, String appNamespace) {
        this.window = window;
        this.sourceMetrics = sourceMetrics;
        this.globalMetrics = globalMetrics;
        this.appNamespace = appNamespace;
    }
}
